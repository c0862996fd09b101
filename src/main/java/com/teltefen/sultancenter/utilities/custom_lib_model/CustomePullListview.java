/*
 * List view that caps vertical overscroll at a pixel distance derived from an integer resource.
 * Each constructor stores the context, reads the resource into a class-wide field, then scales it
 * by display density. overScrollBy then hands that pixel limit to the framework in place of the
 * vertical maximum it was given.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.teltefen.sultancenter.R;

public class CustomePullListview extends ListView {

    /**
     * Shared by all instances and rewritten from the resource by every constructor, so the latest
     * constructed view sets it.
     */
    private static int overScrollDistance = 200;

    /**
     * Pixel result of the density conversion, computed once per instance.
     */
    private int overScrollPixels;
    private final Context context;

    public CustomePullListview(Context context) {
        super(context);
        this.context = context;
        overScrollDistance = context.getResources().getInteger(R.integer.over_scroll_distance_);
        // Runs last because it depends on the context field and the freshly loaded distance.
        computeOverScrollPixels();
    }

    public CustomePullListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        overScrollDistance = context.getResources().getInteger(R.integer.over_scroll_distance_);
        computeOverScrollPixels();
    }

    public CustomePullListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        overScrollDistance = context.getResources().getInteger(R.integer.over_scroll_distance_);
        computeOverScrollPixels();
    }

    private void computeOverScrollPixels() {
        int densityPixels = overScrollDistance;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Units times density, truncated toward zero: 200 at density 2.0 give 400 pixels, 200 at
        // density 0.75 give 150.
        overScrollPixels = (int) (densityPixels * displayMetrics.density);
    }

    // Replaces the vertical overscroll limit with the configured distance.
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical maximum is swapped; deltas, scroll positions, ranges and the
        // horizontal maximum go through as received.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, overScrollPixels, isTouchEvent);
    }

}
