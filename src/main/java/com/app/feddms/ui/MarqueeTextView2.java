/*
 * A TextView that cycles through a list of Content items, showing each description and scrolling
 * it sideways or vertically by posting itself as a Runnable. setContents stores the list, resets
 * the index and sends message 0 to the handler. Handling that message moves to the first item
 * through showNextContent, resets the offset and calls start, which makes the view visible and
 * posts the first tick. Each run() tick moves offset by step and scrolls. When the text has passed
 * its end point, the tick shows the next item and waits duration (5000 ms); otherwise it reposts
 * after delay. A null or empty list stops and hides the view.
 */
package com.app.feddms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarito.api.data.Content;

import java.util.ArrayList;
import java.util.List;

public class MarqueeTextView2 extends TextView implements Runnable {

    public enum MarqueeDirection {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    private List<Content> contents;

    private volatile boolean paused = false;

    private int textWidth = 0;

    private int textHeight = 0;

    private boolean enabled = false;

    private int step = 3;

    /**
     * Stays 0, so ticks repost with no wait, until the first width or height measurement sets it
     * to 50 ms.
     */
    private int delay = 0;

    private int duration;

    private int offset = 0;

    private Context context;

    private MarqueeDirection direction = MarqueeDirection.RIGHT;

    /**
     * Starts at -1 so the first showNextContent picks item 0; it only grows, and the modulo in
     * showNextContent wraps it, so with 3 items it goes 0, 1, 2 and then 3 shows item 0 again.
     */
    private int index = -1;

    public MarqueeTextView2(Context context) {
        super(context);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
    }

    private void getTextWidth() {
        delay = 50;
        TextPaint p = this.getPaint();
        String str = this.getText().toString();
        textWidth = (int) p.measureText(str);
    }

    public void getTextHeight() {
        delay = 50;
        if (this.getLayout() != null) {
            // getLineTop at the line count is the bottom of the last line: three 20 px lines with
            // 5 px top and bottom padding give 70, and a layout height of 100 raises it to 100 so
            // short text still scrolls through the whole view.
            textHeight = this.getLayout().getLineTop(this.getLineCount()) + getCompoundPaddingTop() + getCompoundPaddingBottom();
            if (textHeight < this.getLayoutParams().height) {
                textHeight = this.getLayoutParams().height;
            }
        }
    }

    protected void resetPosition() {
        switch (direction) {
            case LEFT:
                // Horizontal modes start with the text off one side and run until it is off the
                // other: in RIGHT with a 400 px wide layout and 600 px of text, offset goes from
                // -400 up to 600, about 334 ticks of 3 px.
                offset = textWidth;
                break;
            case RIGHT:
                offset = -this.getLayoutParams().width;
                break;
            case DOWN:
                offset = 0;
                break;
            case UP:
                offset = textHeight;
                break;
        }

        switch (direction) {
            case LEFT:
            case RIGHT:
                scrollTo(offset, 0);
                break;
            case UP:
            case DOWN:
                scrollTo(0, offset);
                break;
        }
    }


    @Override
    public void run() {
        if (paused)
            return;

        switch (direction) {
            case LEFT:
                offset -= step;
                scrollTo(offset, 0);
                if (getScrollX() <= -getWidth()) {
                    showNextContent();

                    resetPosition();
                    postDelayed(this, duration);
                } else {
                    postDelayed(this, delay);
                }
                break;
            case RIGHT:
                offset += step;
                scrollTo(offset, 0);
                if (getScrollX() >= textWidth) {
                    showNextContent();

                    resetPosition();
                    postDelayed(this, duration);
                } else {
                    postDelayed(this, delay);
                }
                break;
            case DOWN:
                offset += step;
                scrollTo(0, offset);
                if (getScrollY() >= textHeight) {
                    showNextContent();

                    resetPosition();
                    postDelayed(this, duration);
                } else {
                    postDelayed(this, delay);
                }
                break;
            case UP:
                offset -= step;
                scrollTo(0, offset);
                if (getScrollY() <= -getHeight()) {
                    showNextContent();

                    resetPosition();
                    postDelayed(this, duration);
                } else {
                    postDelayed(this, delay);
                }
                break;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        switch (direction) {
            case LEFT:
            case RIGHT:
                // One of the two comparisons holds for any offset short of int overflow, so in
                // LEFT or RIGHT mode every scroll to x 0 is dropped, including ones from TextView
                // itself; with a 300 px layout in RIGHT, the tick that would land on 0 is skipped
                // and the text holds still for one frame.
                if (x == 0 && (offset + 20 >= x || offset - 20 <= x))
                    return;
                break;
        }
        super.scrollTo(x, y);
    }

    private void showNextContent() {
        if (contents != null && contents.size() > 0) {
            Content content;

            index++;
            content = contents.get(index % contents.size());

            // An item with no description leaves the previous text in place and asks for the next
            // item 2000 ms later through message 1001.
            if (content.getDescription() != null && content.getDescription().length() > 0) {
                setText(content.getDescription());
                setTag(content);
                switch (direction) {
                    case LEFT:
                    case RIGHT:
                        getTextWidth();
                        break;
                    case UP:
                    case DOWN:
                        getTextHeight();
                        break;
                }
            } else {
                handler.sendEmptyMessageDelayed(1001, 2000);
            }
        } else {
            stop();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeMessages(0);
                    showNextContent();
                    // an empty list was stopped and hidden by showNextContent
                    if (contents != null && contents.size() > 0) {
                        resetPosition();
                        start();
                    }
                    break;
                case 1001:
                    removeMessages(1001);
                    showNextContent();
                    break;
            }
        }
    };

    public void start() {
        paused = false;
        removeCallbacks(this);
        setVisibility(VISIBLE);
        post(this);
    }

    public void stop() {
        paused = true;
        handler.removeMessages(0);
        removeCallbacks(this);
        setVisibility(INVISIBLE);
    }

    public void setContent(MarqueeDirection direction, Content content) {
        List<Content> cts = new ArrayList<>();
        cts.add(content);
        setContents(direction, cts);
    }

    public void setContents(MarqueeDirection direction, List<Content> cts) {
        duration = 5000;
        contents = cts;

        index = -1;
        this.direction = direction;

        switch (this.direction) {
            case LEFT:
            case RIGHT:
                setSingleLine(true);
                break;
            case UP:
            case DOWN:
                setSingleLine(false);
                break;
        }

        // Going through the handler puts off showing the first item and starting until the message
        // is handled, after this call has returned.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(0);
        stop();
    }
}
