/*
 * Asks the user to confirm adding a channel to favorites or removing it, then shows a result that
 * closes itself. onCreate builds a label from the channel's number and name, chooses the add or
 * remove wording from FavoriteDatabase, and passes both buttons, tagged with the channel, to the
 * caller's click listener. The caller then calls showResultMessage, which hides the buttons, shows
 * the success wording and starts a two-second timer. The timer's message is handled by
 * dismissHandler, and dismiss removes any pending timer message.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.database.FavoriteDatabase;
import com.app.feddms.util.AppUtils;
import com.drarito.api.data.Content;

public class AddFavoriteDialog extends BaseDialog {

	private Context context;

	/**
	 * The channel being added or removed; it becomes the tag of both buttons so the shared
	 * listener can read it from the clicked view.
	 */
	private Content channel;
	/**
	 * A single listener for both buttons; it must tell confirm from cancel by the view it
	 * receives.
	 */
	private View.OnClickListener clickListener;

	private TextView messageText;
	private LinearLayout buttonLayout;
	/**
	 * Label built once in onCreate and reused by showResultMessage, so showResultMessage must not
	 * run before onCreate.
	 */
	private String channelLabel;

	public AddFavoriteDialog(Context context, Content channel, View.OnClickListener clickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		this.context = context;
		this.channel = channel;
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_favorite);

		LinearLayout allLayout = (LinearLayout) findViewById(R.id.ll_favorite_all);
		messageText = (TextView) findViewById(R.id.tv_favorite_msg);
		buttonLayout = (LinearLayout) findViewById(R.id.ll_button);
		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);

		// A channel with number "12" and name "News" gives "12 News ". If the channel_number
		// property or its first item is missing, the catch gives " News " instead.
		StringBuilder builder = new StringBuilder();
		try {
			Content.Property property = channel.getPropertyMap().get("channel_number");
			builder.append(property.getPropertyItemList().get(0).getValue());
			builder.append(" ");
			builder.append(channel.getName());
			builder.append(" ");
		} catch (Exception e) {
			builder.append(" ");
			builder.append(channel.getName());
			builder.append(" ");
		}
		channelLabel = builder.toString();

		String text;
		// The wording follows the favorite state at the time the dialog is created: remove if the
		// channel is already a favorite, add otherwise.
		if(FavoriteDatabase.getInstance().isFavorite(channel)) {
			text = String.format(context.getString(R.string.delete_favorite_channel), channelLabel);
		} else {
			text = String.format(context.getString(R.string.add_favorite_channel), channelLabel);
		}
		Spannable message = new SpannableString(text);
		// Colors characters from index 1 up to, but not including, the last five. A 20-character
		// message colors indices 1 to 14. The message must be at least six characters long for
		// setSpan to accept the range.
		message.setSpan(new ForegroundColorSpan(Color.parseColor("#faa208")), 1, text.length()-5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		messageText.setText(message);

		AppUtils.setViewHeight(allLayout, 300);
		AppUtils.setViewHeight(messageText, 195);
		AppUtils.setViewSize(confirmBtn, 200, 60);
		AppUtils.setViewSize(cancelBtn, 200, 60);
		AppUtils.setViewMargins(messageText, 24, 0, 24, 0);
		AppUtils.setViewMargins(cancelBtn, 60, 0, 0, 0);
		AppUtils.setTextSize(messageText, 48.0F);
		AppUtils.setTextSize(confirmBtn, 40.0F);
		AppUtils.setTextSize(cancelBtn, 40.0F);

		confirmBtn.setTag(channel);
		cancelBtn.setTag(channel);
		confirmBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
	}

	/**
	 * The wording is chosen from the favorite state at the time of the call, not the state seen in
	 * onCreate.
	 */
	public void showResultMessage() {
		// Close the dialog automatically after two seconds
		dismissHandler.sendEmptyMessageDelayed(1000, 2000);

		AppUtils.setViewHeight(messageText, 300);
		buttonLayout.setVisibility(View.GONE);

		String text;
		if(FavoriteDatabase.getInstance().isFavorite(channel)) {
			text = String.format(context.getString(R.string.delete_favorite_channel_success), channelLabel);
		} else {
			text = String.format(context.getString(R.string.add_favorite_channel_success), channelLabel);
		}
		Spannable message = new SpannableString(text);
		// The same span as in onCreate, but it starts at index 0.
		message.setSpan(new ForegroundColorSpan(Color.parseColor("#faa208")), 0, text.length()-5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		messageText.setText(message);
	}

	/**
	 * Handles the delayed 1000 message by dismissing the dialog. It is built at construction, so
	 * it belongs to the thread that creates the dialog.
	 */
	private Handler dismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1000) {
				removeMessages(1000);
				dismiss();
			}
		}

	};

	/**
	 * Clears a pending auto-close when the dialog is closed early, so the timer does not call
	 * dismiss again later.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		dismissHandler.removeMessages(1000);
	}

}
