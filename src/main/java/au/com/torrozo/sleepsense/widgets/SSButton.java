/*
 * A button that applies the typeface named by its customFont attribute, loaded through FontLoader,
 * when it is created.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.FontLoader;

public class SSButton extends AppCompatButton {

    public SSButton(Context context) {
        super(context);
        applyCustomFont(null, 0);

    }

    public SSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs, 0);
    }

    public SSButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs, defStyle);
    }

    /**
     * If the attribute is absent, or the loader returns null, the button keeps its default
     * typeface.
     */
    public void applyCustomFont(AttributeSet attrs, int defStyle) {
        Typeface customFont = null;

        TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomFontStyle, defStyle, 0);
        String fontName = attributes.getString(R.styleable.CustomFontStyle_customFont);

        if (fontName != null) {
            // In the layout editor preview, a loader built from the view's context is used instead
            // of the shared instance.
            if (isInEditMode()) {
                customFont = FontLoader.forContext(getContext()).getTypeface(fontName);
            } else {
                customFont = FontLoader.getInstance().getTypeface(fontName);
            }

            if (customFont != null) {
                setTypeface(customFont);
            }
        }

        attributes.recycle();

    }

}
