/*
 * Draws a row of dots, one per page of the attached pager's adapter. Nothing is drawn until
 * setViewPager supplies a pager with an adapter. After that, every page change only invalidates
 * the view, so onDraw reads the current item again on each redraw.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of the pager, centred in a row, with the current page's dot filled.
 */
public class Ced_CircleCedPageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public Ced_CircleCedPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // The listener does nothing but schedule a redraw. Each call to setViewPager registers one
        // more listener on the pager it is given.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // The radius is 4 density-independent pixels, and dot centres sit three radii apart. At
        // density 2 the radius is 8 and the step is 24.
        float radius = getResources().getDisplayMetrics().density * 4;
        float step = radius * 3;
        // This centres the row. With width 300, three pages and step 24, x = (300 - 48) / 2 = 126,
        // so the dots are at 126, 150 and 174. With zero pages the loop draws nothing.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
