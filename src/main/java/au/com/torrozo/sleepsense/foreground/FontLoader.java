/*
 * Loads fonts from assets by name and caches each result per loader. The shared loader is set by
 * init() and is null before it. forContext() makes a separate loader with its own empty cache.
 */
package au.com.torrozo.sleepsense.foreground;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts shipped in assets/fonts/<name>.ttf, once each.
 */
public class FontLoader {

    private static FontLoader instance;

    private final Context context;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    private FontLoader(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new FontLoader(context.getApplicationContext());
    }

    public static FontLoader getInstance() {
        return instance;
    }

    public static FontLoader forContext(Context context) {
        return new FontLoader(context);
    }

    /**
     * Returns null for a font that is not shipped.
     */
    public Typeface getTypeface(String name) {
        // Uses containsKey rather than get, so a cached null for a missing font stops the asset
        // lookup from running again.
        if (!typefaces.containsKey(name)) {
            try {
                typefaces.put(name, Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf"));
            } catch (RuntimeException e) {
                typefaces.put(name, null);
            }
        }
        return typefaces.get(name);
    }
}
