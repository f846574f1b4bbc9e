/*
 * Shows a full-screen dialog holding one image; tapping it opens a fixed membership web page
 * through the context passed to the constructor. The image's size and offset are applied in code
 * after inflation.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.feddms.R;
import com.app.feddms.util.AppUtils;

public class BuyVipDialog extends BaseDialog {

	/**
	 * Context used by the click listener to launch the browser intent; it is set once in the
	 * constructor.
	 */
	private Context context;

	public BuyVipDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buyvip);

		ImageView buyVipImage = (ImageView) findViewById(R.id.img_buy_vip);
		buyVipImage.setOnClickListener(memberPageClickListener);

		// The same size and offset as the about dialog's image, so the two screens line up.
		AppUtils.setViewSize(buyVipImage, 577, 738);
		AppUtils.setViewMargins(buyVipImage, 185, 155, 0, 0);
	}

	private View.OnClickListener memberPageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If no app can handle the intent, the exception is printed and nothing else happens.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.billing.example/member_join.php"));
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

}
