/*
 * Adds a 2 px gap below each RecyclerView item and draws a line with a default Paint along each
 * child's bottom edge in that gap.
 */
package com.app.feddms.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LineItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A default Paint draws black hairlines, since its stroke width is 0.
     */
    private Paint paint = new Paint();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The 2 px offset is raw pixels and is not scaled by AppUtils.
        outRect.set(0, 0, 0, 2);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for(int i = 0; i < parent.getChildCount(); i++){
            View view = parent.getChildAt(i);
            float l = view.getX();
            float t = view.getY();
            // The line ends at an x equal to the child's width, which is its right edge only when
            // the child sits at x 0.
            float r = view.getWidth();
            float b = view.getY() + view.getHeight();
            // t plus height equals b, so both ends share one y and the line is horizontal along
            // the child's bottom.
            c.drawLine(l, t + view.getHeight(), r, b, paint);
        }
    }
}
