/*
 * Reads the customFont attribute when the view is inflated. If the loader returns a typeface for
 * that name, it is applied; otherwise the default typeface stays.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import au.com.torrozo.sleepsense.R;
import au.com.torrozo.sleepsense.foreground.FontLoader;

/**
 * Text view that applies the font named by the CustomFontStyle attribute, like SSButton.
 */
public class SSTextView extends AppCompatTextView {

    public SSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFontStyle);
        String fontName = attributes.getString(R.styleable.CustomFontStyle_customFont);
        // No attribute means no lookup. In the layout editor the loader is built from the context
        // instead of coming from getInstance.
        Typeface font = fontName == null ? null
                : (isInEditMode() ? FontLoader.forContext(context) : FontLoader.getInstance()).getTypeface(fontName);
        if (font != null) {
            setTypeface(font);
        }
        // The TypedArray must be recycled once the font name has been read.
        attributes.recycle();
    }
}
