/*
 * A single-line TextView that scrolls its own text sideways by posting itself as a Runnable on the
 * view's message queue. start() measures the text with the view's paint, records the starting
 * scroll position and, when the text is wider than the layout width, unpauses and posts the first
 * tick. Each run() moves the scroll offset by mStep pixels and reposts itself after mInterval ms,
 * or after 1000 ms once a full pass has rewound. stop() and detaching from the window pause the
 * loop and drop pending ticks. prepare, resetPosition and run share the measured width, the origin
 * and the current offset.
 */
package com.app.feddms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {

    public enum MarqueeDirection {
        LEFT,
        RIGHT
    }

    /**
     * Set true by stop and cleared by start; while it is true, run returns without reposting,
     * which ends the scroll loop.
     */
    private volatile boolean paused = true;
    private int m_iTextWidth = 0;
    private boolean mIsInit = false;
    private int mStep = 3;
    private int mInterval = 50;
    private int mOriginalX, mNowX;
    private MarqueeDirection direction = MarqueeDirection.RIGHT;

    public MarqueeTextView(Context context) {
        super(context);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setSingleLine(true);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setSingleLine(true);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (mIsInit) {
        }
        super.onDraw(c);
    }

    public void prepare() {
        getTextWidth();
        resetPosition();
        mIsInit = true;
    }

    private void getTextWidth() {
        TextPaint p = this.getPaint();
        String str = this.getText().toString();
        m_iTextWidth = (int) p.measureText(str);
        // the origin is taken once, before any scrolling; a later call may come mid-scroll
        if (!mIsInit)
            mOriginalX = getScrollX();
        Log.e("devuser", "m_iTextWidth:" + m_iTextWidth + ",mOriginalX:" + mOriginalX);
    }

    protected void resetPosition() {
        if (direction == MarqueeDirection.RIGHT) {
            mNowX = mOriginalX;
        } else {
            mNowX = m_iTextWidth;
        }
        scrollTo(mNowX, 0);
    }



    @Override
    public void run() {
        // The loop also ends when the text fits the view's measured width; only a new start()
        // posts it again.
        if (paused||m_iTextWidth <= this.getWidth())
            return;

        if (direction == MarqueeDirection.RIGHT) {
            mNowX += mStep;
        } else {
            mNowX -= mStep;
        }
        scrollTo(mNowX, 0);
        // With the default RIGHT direction, an origin of 0, text 300 px wide and a step of 3, the
        // 100th tick reaches scrollX 300, so the text rewinds and the next tick waits 1000 ms
        // instead of 50.
        if ((direction == MarqueeDirection.RIGHT && getScrollX() >= mOriginalX + m_iTextWidth)
                || (direction == MarqueeDirection.LEFT && getScrollX() <= -getWidth())) {
            mNowX = mOriginalX;
            resetPosition();
            postDelayed(this, 1000);
        } else {
            postDelayed(this, mInterval);

        }

    }

    public void start() {
        prepare();
        if (m_iTextWidth > this.getLayoutParams().width) {
            paused = false;
            // Removing any pending tick first keeps repeated start calls from running two loops
            // that would each add mStep per frame.
            this.removeCallbacks(this);
            post(this);
        }
    }


    public void stop() {
        paused = true;
        this.removeCallbacks(this);
        if (m_iTextWidth > this.getLayoutParams().width) {
            resetPosition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
