/*
 * Draws a ruled background under the edit text: grey horizontal lines one text line apart, painted
 * before the normal text so the text sits on top of them.
 */
package com.teltefen.sultancenter.fragment.multisearch_fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class Edittextdemo extends androidx.appcompat.widget.AppCompatEditText {
    private final Rect bounds;
    private final Paint paint;


    public Edittextdemo(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new Rect();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF808080);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = canvas.getHeight();
        // getLineBounds fills bounds with the first line's box and returns its baseline. Lines
        // start one pixel below that baseline and repeat every line height until the canvas
        // bottom. For example, baseline 40, line height 50 and canvas height 200 give lines at 41,
        // 91, 141 and 191.
        int line = getLineBounds(0, bounds);
        for (int i = line + 1; i < height; i += getLineHeight()) {
            canvas.drawLine(bounds.left, i, bounds.right, i, paint);
        }
        // Runs after the loop so the text is painted over the ruled lines.
        super.onDraw(canvas);
    }
}
