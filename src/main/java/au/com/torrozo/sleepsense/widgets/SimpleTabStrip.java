/*
 * Draws one equal-width slot per page of the attached ViewPager: each title is centred, the
 * current title is fully opaque and the rest are faded, and a line runs along the bottom of the
 * current slot. setViewPager stores the pager and adds a listener that redraws on each page
 * change. A touch maps its x position to a page index. Until a pager with an adapter is attached,
 * the tab count is 0, so nothing is drawn and taps do nothing.
 */
package au.com.torrozo.sleepsense.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The page titles of a ViewPager side by side, the current one underlined; tapping a title shows
 * its page.
 */
public class SimpleTabStrip extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private ViewPager pager;

    public SimpleTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size and line width are converted from dp with the display metrics, so they scale
        // with screen density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * A count of 0 keeps onDraw and onTouchEvent from dereferencing a missing pager or adapter.
     */
    private int tabCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = tabCount();
        for (int i = 0; i < count; i++) {
            float width = getWidth() / (float) count;
            // With a width of 300 and 3 tabs, each slot is 100 wide and the titles are centred at
            // 50, 150 and 250.
            float centre = width * (i + 0.5f);
            textPaint.setAlpha(i == pager.getCurrentItem() ? 255 : 150);
            canvas.drawText(String.valueOf(pager.getAdapter().getPageTitle(i)), centre, getHeight() / 2f, textPaint);
            if (i == pager.getCurrentItem()) {
                // The line's centre sits one stroke width above the bottom edge, so the whole
                // stroke stays inside the view across the current slot.
                canvas.drawLine(width * i, getHeight() - linePaint.getStrokeWidth(), width * (i + 1),
                        getHeight() - linePaint.getStrokeWidth(), linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tabCount() > 0) {
            // x * count / width truncates to a slot index. With a width of 300 and 3 tabs, x = 250
            // gives 2.5, which becomes page 2.
            pager.setCurrentItem((int) (event.getX() * tabCount() / getWidth()));
        }
        // Returning true for every event keeps the view receiving the gesture up to its ACTION_UP.
        return true;
    }
}
