/*
 * A ViewPager that ignores all touch input while still letting pages be changed from code.
 */
package com.torlevio.view.adpater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Join pager that the code alone moves (PayAppActivity.setPage), so a swipe cannot skip the terms.
 */
public class PayAppViewPager extends ViewPager {

    public PayAppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the page's child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming nothing means a drag can never start a page scroll.
        return false;
    }
}
