/*
 * Shows a full-screen translucent dialog with two player choices and a description line, all laid
 * out at fixed design sizes through AppUtils. Both choice rows share the caller's click listener
 * and carry this dialog as their tag, so the listener can tell which row was pressed from the view
 * and reach the dialog through the tag. When the dialog is created, the saved SWITCH_PLAYER_NUMBER
 * preference decides which row gets the initial focus.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;

/**
 * 切換播放器
 */
public class PlayerSwitchDialog extends BaseDialog {
    private View.OnClickListener clickListener;
    private Context context;

    public PlayerSwitchDialog(Context c, View.OnClickListener clickListener) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        context = c;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_player);

        LinearLayout ll_switch_all = (LinearLayout) findViewById(R.id.ll_player_all);
        TextView tv_player1 = (TextView) findViewById(R.id.tv_player1);
        RelativeLayout viewLine1 = (RelativeLayout) findViewById(R.id.view_line1);
        TextView tv_player2 = (TextView) findViewById(R.id.tv_player2);
        RelativeLayout viewLine = (RelativeLayout) findViewById(R.id.view_line2);
        TextView tv_desc = (TextView) findViewById(R.id.tv_player_desc);

        // The container height of 304 is the three 100-high rows plus the two 2-high separator
        // lines.
        AppUtils.setViewSize(ll_switch_all, 770, 304);
        AppUtils.setViewSize(tv_player1, 770, 100);
        AppUtils.setViewSize(viewLine1, 734, 2);
        AppUtils.setViewSize(tv_player2, 770, 100);
        AppUtils.setViewSize(viewLine, 734, 2);
        AppUtils.setViewSize(tv_desc, 770, 100);

        AppUtils.setTextSize(tv_player1, 48);
        AppUtils.setTextSize(tv_player2, 48);
        AppUtils.setTextSize(tv_desc, 30);

        // 設定 Padding
        AppUtils.setViewPadding(tv_player1, 50, 0, 0, 0);
        AppUtils.setViewPadding(tv_player2, 50, 0, 0, 0);
        AppUtils.setViewPadding(tv_desc, 50, 0, 0, 0);

        tv_player1.setTag(this);
        tv_player2.setTag(this);
        tv_player1.setOnClickListener(clickListener);
        tv_player2.setOnClickListener(clickListener);

        // The default "0" means the first row gets focus when no choice has been saved yet.
        String number = AppUtils.getPreference("SWITCH_PLAYER_NUMBER", "0");

        // Any stored value other than "0" or "1" leaves index at -1, so no case of the second
        // switch matches and no row requests focus.
        int index = -1;
        switch (number) {
            case "0":
                index = 0;
                break;
            case "1":
                index = 1;
                break;
        }

        switch (index) {
            case 0:
                tv_player1.requestFocus();
                break;
            case 1:
                tv_player2.requestFocus();
                break;
        }
    }
}
