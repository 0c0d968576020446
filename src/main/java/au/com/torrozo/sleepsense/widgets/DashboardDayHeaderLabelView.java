/*
 * Shows a strip of day labels that slides along with a ViewPager. onPageScrolled stores the
 * current page and the scroll fraction, then triggers a redraw. onDraw asks the provider for five
 * labels around that page and positions and fades them by the fraction. Nothing is drawn until
 * setLabelProvider has been called, and the caller must register the view as the pager's page
 * change listener.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import au.com.torrozo.sleepsense.foreground.FontLoader;

public class DashboardDayHeaderLabelView extends View implements ViewPager.OnPageChangeListener {

    private Paint textPaint, fadedPaint;

    /**
     * Receives positions from two below to two above the current page, so a position can be
     * negative or past the last page. The provider must still return non-null text for those
     * positions.
     */
    public interface DayLabelProvider {
        String getLabel(int position);
    }

    private int currentPage;
    private float scrollOffset;

    private DayLabelProvider labelProvider;

    public DashboardDayHeaderLabelView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DashboardDayHeaderLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DashboardDayHeaderLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        setWillNotDraw(false);
        setClickable(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        textPaint.setTypeface(FontLoader.getInstance().getTypeface("AvertaRegular"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textPaint.setLetterSpacing(0.08f);
        }

        fadedPaint = new Paint(textPaint);
        fadedPaint.setAlpha(140);
    }

    public void setLabelProvider(DayLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (labelProvider != null) {
            // At rest, label i is centred at (i + 1) half-widths: -1 at the left edge, 0 at the
            // centre, 1 at the right edge, and ±2 off-screen. A scroll fraction f shifts all
            // labels left by f half-widths, so at f = 0.5 the next label sits three quarters of
            // the way across.
            for (int i = -2; i <= 2; i++) {
                String text = labelProvider.getLabel(currentPage + i);
                float textWidth = textPaint.measureText(text);
                if (i == 0) {
                    // The current label fades from 255 towards 128 while the next one brightens
                    // from 128 towards 255. positionOffset stays below 1, so alpha stays below
                    // 256.
                    textPaint.setAlpha((int) (255 - 128 * scrollOffset));
                } else if (i == 1) {
                    textPaint.setAlpha((int) (128 + 128 * scrollOffset));
                } else {
                    // textPaint's alpha is changed in place on every pass, so it is set again for
                    // each label.
                    textPaint.setAlpha(128);
                }
                // Ascent is negative, so the baseline sits below the vertical centre by the ascent
                // height, which puts the top of the text at the centre.
                canvas.drawText(text, (getWidth() / 2) * (i + 1) - textWidth / 2.0f - (scrollOffset / 2) * getWidth(), getHeight() / 2 - textPaint.getFontMetrics().ascent, textPaint);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        // The fraction of the way from position towards position + 1.
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        invalidate();
    }

}
