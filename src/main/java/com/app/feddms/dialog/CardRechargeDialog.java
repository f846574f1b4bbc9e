/*
 * Shows a fullscreen dialog where the user types a prepaid card number to redeem, alongside device
 * identifiers read at creation. Tapping send checks the input and the network, cancels any earlier
 * check, and runs checkCallback on AsyncTask's thread pool; its background step calls
 * ContentAPI.redeemPrepaidCard with the typed value. On a successful result the dialog posts to
 * handler and dismisses itself. The handler then toasts a three-step countdown and finally starts
 * InitActivity and finishes the hosting Activity, so the context passed in must be an Activity.
 */
package com.app.feddms.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.feddms.InitActivity;
import com.app.feddms.R;
import com.app.feddms.async.CallbackAsyncTask;
import com.app.feddms.async.DrawableUtils;
import com.app.feddms.async.NoOpTaskCallback;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.StringBean;
import com.drarito.api.tools.ContentAPI;

import java.io.IOException;

import app.auth.AuthClient;

public class CardRechargeDialog extends BaseDialog {

    /**
     * Message code that starts the countdown and also drives each one-second tick.
     */
    private static final int HANDLER_PAID_CARD_SUCCESS = 1000;

	private Context context;

    private TextView sendView;
    private EditText cardInput;
    private TextView deviceIdView;
    /**
     * Holds the latest redemption task so a new tap can cancel it.
     */
    private CallbackAsyncTask checkTask;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_close:
                    dismiss();
                    break;
                case R.id.tv_send:
                    String value = cardInput.getText().toString();
                    // Only emptiness is checked, so a value made of spaces passes and is sent as
                    // typed.
                    if (value != null && value.length() > 0) {
                    	
                    	if (AppUtils.isNetworkConnected(context)) 
                    	{
                    		// cancel(true) also interrupts the earlier task's thread if its
                    		// request is still running.
                    		if (checkTask != null) 
                                checkTask.cancel(true);
                    		 checkTask = new CallbackAsyncTask(checkCallback);
                    		 // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing
                    		 // it behind other AsyncTasks on the default serial executor. The card
                    		 // value becomes params[0].
                    		 checkTask.executeOnExecutor(
                    				 AsyncTask.THREAD_POOL_EXECUTOR, value);
                        }
                    	else 
                    	{
                            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    	
                    } else {
                        Toast.makeText(context, context.getString(R.string.card_number_input_blank), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    
    private NoOpTaskCallback checkCallback = new NoOpTaskCallback() 
    {
		@Override
		public void onStart() 
		{
			super.onStart();
		}

		@Override
		public Object runInBackground(Object... params) 
		{
			ContentAPI.APIContentResult mAPIContentResult = null;
			// params[0] is the card string passed to executeOnExecutor by the click handler.
			String value = (String) params[0];
        	
        	//get Content API
           ContentAPI mContentAPI = new ContentAPI(context, AppUtils.buildApiConfig());
           
           //start task
           mAPIContentResult = mContentAPI.redeemPrepaidCard(value);
           
  		   // Returned as a plain Object and cast back in onResult.
  		   return mAPIContentResult;
		}

		@Override
		public void onResult(Object o) 
		{
			super.onResult(o);
			
			// get API Result
			if ( o != null )
			{
				// A null result skips both branches, so the user sees no message at all.
				ContentAPI.APIContentResult mAPIContentResult = (ContentAPI.APIContentResult)o;
				
					if(mAPIContentResult.isSuccess())
					{
						Log.e("CardDialog", "mAPIContentResult.isSuccess()"	);
						// Starts the countdown with an immediate message. Dismissing right after
						// does not stop it, because nothing in this class removes the handler's
						// messages.
						handler.sendEmptyMessage(HANDLER_PAID_CARD_SUCCESS);
						dismiss();
						
					}
					else
					{
		                Toast.makeText(context, context.getString(R.string.paid_card_fail), Toast.LENGTH_SHORT).show();
					}
			}
		}
    };
    
    
  //data
    private Toast toast;
    /**
     * Ticks left before InitActivity opens. The toasts count 3, 2, 1 one second apart, then the
     * message that finds 0 switches screens, about three seconds after success.
     */
    private int countdown = 3;
    /**
     * Handler() binds to the looper of the thread that constructs the dialog, so every tick runs
     * on that thread.
     */
    private Handler handler = new Handler() 
    {
        public void handleMessage(android.os.Message msg) 
        {
            switch(msg.what) 
            {
                case HANDLER_PAID_CARD_SUCCESS:
                    // Clearing pending ticks first means a second success message cannot leave two
                    // tick chains running, which would speed up the countdown.
                    removeMessages(HANDLER_PAID_CARD_SUCCESS);
                    if (countdown == 0) 
                    {
                        // The cast below needs the dialog to have been created with an Activity;
                        // any other Context throws ClassCastException here.
                        Intent intent = new Intent();
                        intent.setClass(context, InitActivity.class);
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    } 
                    else 
                    {
                        // The previous toast is cancelled so the ticks replace each other instead
                        // of queuing, since a short toast lasts longer than the one-second gap.
                        if(toast != null) toast.cancel();
                        toast = Toast.makeText(context, String.format(context.getString(R.string.paid_card_success), countdown), Toast.LENGTH_SHORT);
                        toast.show();
                        countdown--;
                        sendEmptyMessageDelayed(HANDLER_PAID_CARD_SUCCESS, 1000);
                    }
                    break;
            }
        };
    };

	public CardRechargeDialog(Context context) 
	{
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_content_open);
		// Clearing both flags lets the window take focus and receive the soft keyboard, so
		// cardInput can accept typed text.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        deviceIdView = (TextView) findViewById(R.id.tv_device_id);
        cardInput = (EditText) findViewById(R.id.ed_input);
        LinearLayout llButton = (LinearLayout) findViewById(R.id.ll_button);
        sendView = (TextView) findViewById(R.id.tv_send);
        TextView btClose = (TextView) findViewById(R.id.tv_close);

        AppUtils.setViewSize(tvMsg, 1200, 110);
        AppUtils.setViewSize(deviceIdView,  1200, 50);
        AppUtils.setViewSize(cardInput, 1200, 120);
        AppUtils.setViewSize(llButton, 1200, 220);
        AppUtils.setViewSize(sendView, 370, 140);
        AppUtils.setViewSize(btClose, 370, 140);
        
        AppUtils.setViewPadding(cardInput, 18, 0, 0, 0);
        AppUtils.setViewMargins(deviceIdView, 0, 20, 0, 20);
        AppUtils.setViewMargins(btClose, 80, 0, 0, 0);

        AppUtils.setTextSize(tvMsg,38f);
        AppUtils.setTextSize(deviceIdView,38f);
        AppUtils.setTextSize(cardInput, 38f);
        AppUtils.setTextSize(sendView, 48f);
        AppUtils.setTextSize(btClose,48f);

        sendView.setOnClickListener(clickListener);
        btClose.setOnClickListener(clickListener);
        
        
        // A block of four device-detail rows, each given the same size and text size.
        LinearLayout llTest = (LinearLayout) findViewById(R.id.ll_device_info);
        TextView tvEthMacTest = (TextView) findViewById(R.id.tv_eth_mac);
        TextView tvWifiMacTest = (TextView) findViewById(R.id.tv_wifi_mac);
        TextView tvModelTest = (TextView) findViewById(R.id.tv_model);
        TextView tvVersionTest = (TextView) findViewById(R.id.tv_version);
        AppUtils.setViewSize(llTest, 700, 290);
        AppUtils.setViewSize(tvEthMacTest, 700, 55);
        AppUtils.setViewSize(tvWifiMacTest, 700, 55);
        AppUtils.setViewSize(tvModelTest, 700, 55);
        AppUtils.setViewSize(tvVersionTest, 700, 55);
        AppUtils.setTextSize(tvEthMacTest, 28f);
        AppUtils.setTextSize(tvWifiMacTest, 28f);
        AppUtils.setTextSize(tvModelTest, 28f);
        AppUtils.setTextSize(tvVersionTest, 28f);
        AppUtils.setViewMargins(llTest, 50, 0, 0, 0);
        
        SpannableString spannableString = new SpannableString(context.getString(R.string.dialog_content_open));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#bd9713"));
        // Colours the last seven characters of the message: for a 40-character string the span
        // covers 33 to 40. A string shorter than seven gives a negative start, which setSpan
        // rejects with an exception.
        int length = spannableString.length();
        int start = length - 7;
        int end = length;
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvMsg.setText(spannableString);
        cardInput.setHint(context.getString(R.string.dialog_inputcard_hint));


        cardInput.setBackgroundDrawable(DrawableUtils.createStateListDrawable(
                new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, 0},
                new Drawable[]{context.getResources().getDrawable(R.drawable.c07b), context.getResources().getDrawable(R.drawable.c07b), context.getResources().getDrawable(R.drawable.c07a)}));
        sendView.setBackgroundDrawable(DrawableUtils.createStateListDrawable(
                new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, 0},
                new Drawable[]{context.getResources().getDrawable(R.drawable.c08b), context.getResources().getDrawable(R.drawable.c08b), context.getResources().getDrawable(R.drawable.c08a)}));
        btClose.setBackgroundDrawable(DrawableUtils.createStateListDrawable(
        		new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, 0},
                new Drawable[]{context.getResources().getDrawable(R.drawable.c08b), context.getResources().getDrawable(R.drawable.c08b), context.getResources().getDrawable(R.drawable.c08a)}));


        // The device MAC is looked up only when the network is connected; otherwise the id row
        // shows the no-network text.
        if (AppUtils.isNetworkConnected(context)) 
        {
        	final StringBean mStringBean = AppUtils.buildApiConfig();
            try 
            {
                // AuthClient is given the four values of the same API config that the redemption
                // uses.
                AuthClient authClient = new AuthClient(context, mStringBean.getFirst(), mStringBean.getSecond(), mStringBean.getThird(), mStringBean.getFourth());
                String deviceMac = authClient.getDeviceMac();
                // The MAC is shown in capitals. If the lookup throws IOException, this line is
                // skipped and the row keeps its layout text.
                deviceIdView.setText(String.format(context.getString(R.string.system_info_device_id), deviceMac.toUpperCase()));
            } 
            catch(IOException e) 
            {}
        } 
        else 
        {
            deviceIdView.setText(context.getString(R.string.no_network));
        }
        
        tvEthMacTest.setText(String.format(context.getString(R.string.device_info_eth), AppUtils.getEthMac()));
        tvWifiMacTest.setText(String.format(context.getString(R.string.device_info_wifi), AppUtils.getWifiMacFormatted()));
        tvModelTest.setText(String.format(context.getString(R.string.device_info_model), Build.DEVICE));
        tvVersionTest.setText(String.format(context.getString(R.string.device_info_androidversion), Build.VERSION.RELEASE));
        
        // Focus goes to the card field last so the user can type straight away.
        cardInput.requestFocus();
        
	}
	
}
