/*
 * Draws the theme's list divider between RecyclerView items laid out in one direction and reserves
 * room for it. The constructor reads android.R.attr.listDivider from the context's theme and
 * checks the orientation. getItemOffsets then adds the divider's intrinsic height below each item
 * (vertical) or its intrinsic width to the item's right (horizontal), and onDraw paints the
 * divider into that space for every attached child.
 */
package com.teltefen.sultancenter.utilities.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS =
            new int[]{android.R.attr.listDivider};

    private int orientation;

    private final Drawable divider;

    public DividerItemDecoration2(Context context, int orientation) {

        // The drawable is read before recycle, because the typed array must not be used after it
        // is recycled.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);

        typedArray.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only LinearLayoutManager.HORIZONTAL or VERTICAL is accepted; any other value throws at
        // construction.
        if (orientation != LinearLayoutManager.HORIZONTAL &&
                orientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");
        this.orientation = orientation;

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent,
                       RecyclerView.State state) {
        // Any orientation other than vertical is drawn horizontally, and the constructor
        // guarantees that such an orientation is HORIZONTAL.
        if (orientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent);
        else
            drawHorizontal(c, parent);

    }

    private void drawVertical(Canvas c, RecyclerView recyclerView) {

        // The divider spans the padded width of the RecyclerView and starts just below each
        // child's bottom margin. Example: child bottom 200, bottom margin 8 and intrinsic height 2
        // give bounds top 208, bottom 210.
        final int left = recyclerView.getPaddingLeft(),
                right = recyclerView.getWidth() -
                        recyclerView.getPaddingRight(),
                childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView recyclerView) {
        // Mirrors drawVertical: the divider fills the padded height and starts right of each
        // child's right margin. Example: right 300, margin 4 and intrinsic width 1 give left 304,
        // right 305.
        final int top = recyclerView.getPaddingTop(),
                bottom = recyclerView.getHeight() -
                        recyclerView.getPaddingBottom(),
                childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition,
                               RecyclerView parent) {
        // Space is added below or to the right of every item, the last one included, matching
        // where onDraw paints.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
}
