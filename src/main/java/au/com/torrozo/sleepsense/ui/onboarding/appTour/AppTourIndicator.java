/*
 * Draws a horizontal row of page dots as ImageViews and marks one as selected by swapping its
 * drawable. setup must run before setSelectedIndex, since it stores both drawables and adds one
 * dot per page. Calling setup again appends more dots.
 */
package au.com.torrozo.sleepsense.ui.onboarding.appTour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AppTourIndicator extends LinearLayout {

    private int unselectedResId;
    private int selectedResId;

    public AppTourIndicator(Context context) {
        super(context);
    }

    public AppTourIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTourIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(int unselectedResId, int selectedResId, int pageCount) {
        setOrientation(HORIZONTAL);

        this.unselectedResId = unselectedResId;
        this.selectedResId = selectedResId;

        for (int i = 0; i < pageCount; i++) {
            addView(createDot(getContext(), unselectedResId));
        }
    }

    /**
     * Resets every dot to the unselected drawable, then sets the chosen one, so only one dot shows
     * as selected. selectedIndex must be from 0 to the dot count minus one, or getChildAt returns
     * null.
     */
    public void setSelectedIndex(int selectedIndex) {

        for (int i = 0; i < getChildCount(); i++) {
            // The cast assumes every child is an ImageView added by createDot.
            ImageView dot = (ImageView) getChildAt(i);
            dot.setImageResource(unselectedResId);
        }

        ImageView dot = (ImageView) getChildAt(selectedIndex);
        dot.setImageResource(selectedResId);
    }

    private ImageView createDot(Context context, int resource) {
        ImageView dot = new ImageView(context);
        dot.setImageResource(resource);
        return dot;
    }


}
