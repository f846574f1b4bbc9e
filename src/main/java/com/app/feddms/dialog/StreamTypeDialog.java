/*
 * Builds a full-screen translucent dialog that lists one selectable row per ContentItem, numbered
 * from 1, with a thin separator between rows that follow each other. Each row is focusable,
 * carries its ContentItem as its tag and uses the caller's click listener, so the listener learns
 * which item was chosen from the clicked view's tag.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.ContentItem;

import java.util.List;

/**
 * 播放類型選擇dialog
 */
public class StreamTypeDialog extends BaseDialog {
    private Context context;
    private View.OnClickListener clickListener;
    private List<ContentItem> items;

    public StreamTypeDialog(Context c, List<ContentItem> list, View.OnClickListener clickListener) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        context = c;
        items = list;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stream_type);

        LinearLayout ll_stream_all = (LinearLayout) findViewById(R.id.ll_stream_all);
        // The container height is 100 per row plus 2 per separator; with 3 items it is 3*100 + 2*2
        // = 304.
        AppUtils.setViewSize(ll_stream_all, 770, (items.size() * 100) + (items.size() - 1) * 2);

        for (int i = 0; i < items.size(); i++) {
            ContentItem item = items.get(i);

            TextView tv = new TextView(context);
            ll_stream_all.addView(tv);
            tv.setFocusable(true);
            tv.setBackgroundResource(R.drawable.btn_option_selector);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // The label number is the list position plus one, so the first item shows as 1.
            tv.setText(String.format(context.getString(R.string.stream_type_num), i + 1));
            tv.setTextColor(0xFFFFFFFF);
            AppUtils.setViewSize(tv, 770, 100);
            AppUtils.setTextSize(tv, 48);
            AppUtils.setViewPadding(tv, 116, 0, 0, 0);
            tv.setTag(item);
            tv.setOnClickListener(clickListener);

            // The last row gets no separator, which matches the (size - 1) separators counted in
            // the container height.
            if (i != items.size() - 1) {
                TextView line = new TextView(context);
                ll_stream_all.addView(line);
                line.setBackgroundColor(Color.parseColor("#535252"));
                AppUtils.setViewSize(line, 734, 2);
            }
        }
    }
}
