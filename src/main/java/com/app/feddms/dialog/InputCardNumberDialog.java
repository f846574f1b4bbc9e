/*
 * Full-screen dialog for redeeming a prepaid card number and showing the device account. The send
 * button checks input and connectivity, then runs contentTask on a CallbackAsyncTask, whose
 * background step calls ContentAPI.redeemPrepaidCard. On success countdownHandler shows a toast
 * each second counting from 3 down to 1, then starts InitActivity and finishes the host activity.
 * Failures only show a toast. The order-list button opens OrderListDialog and pauses the player by
 * broadcast until that dialog closes.
 */
package com.app.feddms.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.AuthClient;

import com.app.feddms.InitActivity;
import com.app.feddms.R;
import com.app.feddms.async.CallbackAsyncTask;
import com.app.feddms.async.NoOpTaskCallback;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.StringBean;
import com.drarito.api.tools.ContentAPI;

import java.io.IOException;

public class InputCardNumberDialog extends BaseDialog {

    private EditText cardInput;
    private TextView deviceIdText;
    private TextView sendButton;
    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_close:
                    dismiss();
                    break;
                case R.id.tv_send: {
                    String cardNumber = cardInput.getText().toString();
                    // Empty input and a missing network both stop here with a toast, so no task is
                    // started.
                    if(cardNumber != null && cardNumber.length() > 0) {
                        if (AppUtils.isNetworkConnected(context)) {
                            // Any earlier redemption still in flight is cancelled before a new one
                            // starts, so paidCardTask refers to at most one running task.
                            if (paidCardTask != null) {
                                paidCardTask.cancel(true);
                            }

                            paidCardTask = new CallbackAsyncTask(contentTask);
                            paidCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardNumber);
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.card_number_input_blank), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.tv_order_list: {
                    OrderListDialog dialog = new OrderListDialog(context);
                    dialog.show();
                    // The listener is set after show(); its resume broadcast pairs with the pause
                    // broadcast sent just below.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            context.sendBroadcast(new Intent("tvpay.launcher.player.resume"));
                        }
                    });

                    context.sendBroadcast(new Intent("tvpay.launcher.player.pause"));
                }
                break;
            }
        }
    };

    private CallbackAsyncTask paidCardTask;
    /**
     * Callbacks passed to CallbackAsyncTask. runInBackground receives the card number given to
     * executeOnExecutor as params[0] and returns the ContentAPI result, which onResult then
     * handles.
     */
    private NoOpTaskCallback contentTask = new NoOpTaskCallback() {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public Object runInBackground(Object... params) {
            String cardNumber = (String)params[0];
            StringBean serverAPI = AppUtils.buildApiConfig();
            ContentAPI mContentAPI = new ContentAPI(context, serverAPI);

            return mContentAPI.redeemPrepaidCard(cardNumber);
        }

        @Override
        public void onResult(Object result) {
            super.onResult(result);

            // A null result produces no message at all; only a non-null unsuccessful result shows
            // the failure toast.
            if(result != null) {
                ContentAPI.APIContentResult mAPIContentResult = (ContentAPI.APIContentResult)result;

                if(mAPIContentResult.isSuccess()) {
                    Log.e("devlog", "mAPIContentResult.isSuccess()");
                    // The countdown is started before dismiss. This class's dismiss does not touch
                    // countdownHandler, so its messages keep running after the dialog closes.
                    countdownHandler.sendEmptyMessage(1000);

                    dismiss();
                } else {
                    Toast.makeText(context, context.getString(R.string.paid_card_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Seconds shown by the countdown. Starting from 3, the toasts read 3, 2 and 1 about a second
     * apart, and the fourth message, at 0, launches InitActivity.
     */
    private int remainingSeconds = 3;
    private Toast toast;
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1000:
                    // Clears any other queued tick so a second sendEmptyMessage(1000) cannot start
                    // a parallel countdown.
                    removeMessages(1000);

                    if(remainingSeconds == 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, InitActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        // Cancels the previous countdown toast so only the current number is on
                        // screen.
                        if(toast != null) {
                            toast.cancel();
                        }

                        toast = Toast.makeText(context, String.format(context.getString(R.string.paid_card_success), remainingSeconds), Toast.LENGTH_SHORT);
                        toast.show();

                        remainingSeconds--;

                        sendEmptyMessageDelayed(1000, 1000);
                    }
                    break;
            }
        }
    };

    public InputCardNumberDialog(Context context) {
        // Uses a translucent full-screen theme in place of the single-argument BaseDialog
        // constructor the other dialogs use.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_card_number);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_root);

        AppUtils.setViewSize(contentLayout, 1168, 650);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        TextView msgText = (TextView) findViewById(R.id.tv_msg);
        deviceIdText = (TextView) findViewById(R.id.tv_device_id);
        cardInput = (EditText) findViewById(R.id.ed_input);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
        sendButton = (TextView) findViewById(R.id.tv_send);
        TextView closeButton = (TextView) findViewById(R.id.tv_close);
        TextView orderListButton = (TextView) findViewById(R.id.tv_order_list);

        AppUtils.setViewSize(titleText, 1168, 160);
        AppUtils.setViewSize(msgText, 1168, 110);
        AppUtils.setViewSize(deviceIdText, 996, 50);
        AppUtils.setViewSize(cardInput, 996, 75);
        AppUtils.setViewSize(buttonLayout, 1168, 200);
        AppUtils.setViewSize(sendButton, 362, 96);
        AppUtils.setViewSize(closeButton, 362, 96);
        AppUtils.setViewSize(orderListButton, 362, 96);

        AppUtils.setViewPadding(titleText, 0, 38, 0, 0);
        AppUtils.setViewPadding(msgText, 80, 0, 0, 0);
        AppUtils.setViewPadding(cardInput, 18, 0, 0, 0);

        AppUtils.setViewMargins(deviceIdText, 80, 30, 0, 25);
        AppUtils.setViewMargins(cardInput, 80, 0, 0, 0);
        AppUtils.setViewMargins(closeButton, 24, 0, 0, 0);
        AppUtils.setViewMargins(orderListButton, 24, 0, 0, 0);

        AppUtils.setTextSize(titleText, 60f);
        AppUtils.setTextSize(msgText, 45f);
        AppUtils.setTextSize(deviceIdText, 45f);
        AppUtils.setTextSize(cardInput, 40f);
        AppUtils.setTextSize(sendButton, 42f);
        AppUtils.setTextSize(closeButton, 42f);
        AppUtils.setTextSize(orderListButton, 42f);

        sendButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        orderListButton.setOnClickListener(clickListener);

        // AppUtils.initialized picks between two sets of message and hint texts; the uninitialized
        // case also adds a bottom margin of 30 under the input.
        if(AppUtils.initialized) {
            msgText.setText(context.getString(R.string.dialog_inputcard_msg));
            cardInput.setHint(context.getString(R.string.dialog_inputcard_hint));
        } else {
            AppUtils.setViewMargins(cardInput, 80, 0, 0, 30);

            msgText.setText(context.getString(R.string.dialog_inputcard_msg2));
            cardInput.setHint(context.getString(R.string.dialog_inputcard_hint2));
        }

        //裝置帳號
        if (AppUtils.isNetworkConnected(context)) {
            // The device line is filled only when a network is connected. It shows the MAC
            // reported by AuthClient, upper-cased, with AuthClient built from the four values of
            // the API config. On IOException the text keeps its layout default.
            StringBean serverAPI = AppUtils.buildApiConfig();
            try {
                AuthClient authClient = new AuthClient(context, serverAPI.getFirst(), serverAPI.getSecond(), serverAPI.getThird(), serverAPI.getFourth());
                Log.e("InputCardNumberDialog", "deviceId:" + authClient.getDeviceMac());
                deviceIdText.setText(String.format(context.getString(R.string.system_info_device_id), authClient.getDeviceMac().toUpperCase()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            deviceIdText.setText(context.getString(R.string.no_network));
        }
    }
}
