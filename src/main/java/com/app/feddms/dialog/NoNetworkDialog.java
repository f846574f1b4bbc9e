/*
 * Shows a fixed no-network message with a single close button, sizing the title, message and
 * button area through AppUtils in onCreate. The close button calls the listener given to the
 * constructor and has no other handler, so closing the dialog or doing anything else is up to that
 * listener.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;

public class NoNetworkDialog extends BaseDialog {

    private Context context;
    private View.OnClickListener confirmListener;

    public NoNetworkDialog(Context context, View.OnClickListener confirmListener) {
        super(context);

        this.context = context;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_no_network);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        AppUtils.setViewSize(rootLayout, 1168, 650);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        TextView contentText = (TextView) findViewById(R.id.tv_msg);
        AppUtils.setViewSize(titleText, 1168, 160);
        AppUtils.setViewSize(contentText, 1168, 280);

        AppUtils.setViewPadding(titleText, 0, 38, 0, 0);
        AppUtils.setViewPadding(contentText, 80, 0, 80, 0);

        AppUtils.setTextSize(titleText, 60f);
        AppUtils.setTextSize(contentText, 45f);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
        TextView closeText = (TextView) findViewById(R.id.tv_close);
        AppUtils.setViewSize(buttonLayout, 1168, 210);
        AppUtils.setViewSize(closeText, 724, 96);

        AppUtils.setViewMargins(closeText, 24, 0, 0, 0);

        AppUtils.setTextSize(closeText, 42f);

        // confirmListener is the only click handler here, so the dialog stays open unless that
        // listener dismisses it.
        closeText.setOnClickListener(confirmListener);
    }
}
