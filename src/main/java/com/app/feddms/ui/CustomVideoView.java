/*
 * Measures itself from a stored display size. setDisplaySize saves the size and requests a layout,
 * so onMeasure runs again with the new values.
 */
package com.app.feddms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the size given by setDisplaySize instead of keeping the video's aspect
 * ratio. The size is capped by what the parent offers.
 */
public class CustomVideoView extends VideoView {

    private int displayWidth;
    private int displayHeight;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If either the width or the height is zero or negative, VideoView's own measuring is
        // used; setDisplaySize(0, 0) brings that back.
        if (displayWidth > 0 && displayHeight > 0) {
            // getDefaultSize uses the stored size only when the parent's spec is UNSPECIFIED;
            // under AT_MOST or EXACTLY it returns the spec's size.
            setMeasuredDimension(getDefaultSize(displayWidth, widthMeasureSpec),
                    getDefaultSize(displayHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
