/*
 * Wraps a ViewPager so that swiping between pages can be switched on and off at runtime through a
 * single flag. While paging is disabled, both touch hooks return false, so swipes are neither
 * intercepted nor handled. Only the touch methods are overridden, so setting the current page from
 * code still works.
 */
package com.teltefen.sultancenter.loyalty.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeAbleViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public NonSwipeAbleViewPager(Context context) {
        super(context);
    }

    public NonSwipeAbleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so when paging is off the pager's own touch handling is never
        // run.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
