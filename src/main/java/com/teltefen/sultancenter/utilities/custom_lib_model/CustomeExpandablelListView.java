/*
 * Expandable list view that lets vertical overscroll reach a distance taken from an integer
 * resource, read as density-independent units. Each constructor loads that resource, then converts
 * it once to pixels for the current screen density. The result replaces the vertical limit on
 * every overScrollBy call, while horizontal values pass through unchanged.
 */
package com.teltefen.sultancenter.utilities.custom_lib_model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

import com.teltefen.sultancenter.R;

public class CustomeExpandablelListView extends ExpandableListView {

    /**
     * Static, so all instances share it; each constructor overwrites it with the resource value
     * before the pixel conversion reads it.
     */
    private static int overScrollDistance = 100;

    /**
     * Vertical overscroll limit in pixels, fixed at construction.
     */
    private int overScrollPixels;
    /**
     * Held so the conversion can reach the display metrics after the superclass constructor
     * returns.
     */
    private final Context context;

    public CustomeExpandablelListView(Context context) {
        super(context);
        overScrollDistance = context.getResources().getInteger(R.integer.over_scroll_distance_);
        this.context = context;
        // Must follow both assignments above, since the conversion reads this field and the
        // context field.
        computeOverScrollPixels();
    }

    public CustomeExpandablelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        overScrollDistance = context.getResources().getInteger(R.integer.over_scroll_distance_);
        computeOverScrollPixels();
    }

    public CustomeExpandablelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        overScrollDistance = context.getResources().getInteger(R.integer.over_scroll_distance_);
        computeOverScrollPixels();
    }

    // Replaces the vertical overscroll limit with the configured distance.
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The caller's maxOverScrollY is ignored, so the precomputed pixel value alone caps
        // vertical overscroll.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, overScrollPixels, isTouchEvent);
    }

    private void computeOverScrollPixels() {
        int densityPixels = overScrollDistance;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 100 units at density 1.5 give 150 pixels, and 25 units give 37.
        overScrollPixels = (int) (densityPixels * displayMetrics.density);
    }

}
