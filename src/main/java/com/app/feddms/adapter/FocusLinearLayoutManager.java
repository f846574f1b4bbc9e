/*
 * A vertical or horizontal linear layout manager that, on up and down focus moves, can hand focus
 * back to the current view instead of letting it leave. Going up, focus stays when the focused
 * item is above the first completely visible one. Going down, it stays when the item is beyond the
 * last completely visible one or is the final item. All other cases go to the default search.
 */
package com.app.feddms.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * @Description:  inorder to solve the focus trouble
 */
public class FocusLinearLayoutManager extends LinearLayoutManager {

    public FocusLinearLayoutManager(Context context) {
        super(context);
    }

    public FocusLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FocusLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int focusDirection) {
        // Assumes the focused view is a child laid out by this manager, since getPosition reads
        // its layout params.
        int position = getPosition(focused);
        int count = getItemCount();

        if(focusDirection == View.FOCUS_UP){

            int firstVisibleItemPos = findFirstCompletelyVisibleItemPosition();
            Log.i("jdoe", "pos:" + position + ",firstVisibleItemPos:" + firstVisibleItemPos );
            // When no item is completely visible the first position is -1 (NO_POSITION), so this
            // never holds and the default search runs.
            if(position < firstVisibleItemPos){
                return focused;
            }

        }else if(focusDirection == View.FOCUS_DOWN){

            int lastVisibleItemPos = findLastCompletelyVisibleItemPosition();
            Log.i("jdoe", "pos:" + position + ",lastVisibleItemPos:" + lastVisibleItemPos );
            // The final item keeps focus on down, so with 10 items position 9 can never move focus
            // out of the list.
            if( position > lastVisibleItemPos || (position > lastVisibleItemPos && position < count) || position == (count - 1) ){
                return focused;
            }
        }
        // Left, right and any unhandled up or down cases get the standard focus search.
        return super.onInterceptFocusSearch(focused, focusDirection);
    }
}
