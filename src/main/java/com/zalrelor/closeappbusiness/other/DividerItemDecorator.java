/*
 * Paints divider strips over a RecyclerView after its children are drawn, each inside the list's
 * left and right padding.
 */
package com.zalrelor.closeappbusiness.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Draws a thin line under every row of a list.
public class DividerItemDecorator extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public DividerItemDecorator(Context context) {
        paint.setColor(0xFFDDDDDD);
        // Thickness is one density-independent pixel in device pixels, and max keeps it at least
        // 1. For example, density 1.5 rounds to 2 and 0.75 rounds to 1.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the child count, so the last attached child gets no strip beneath it.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
