/*
 * Base class for the app's dialogs. Each constructor sizes the window to AppUtils.screenWidth by
 * AppUtils.screenHeight, and each show hides the status and navigation bars with immersive flags.
 */
package com.app.feddms.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.app.feddms.util.AppUtils;

public class BaseDialog extends AlertDialog {

	protected BaseDialog(Context context) {
		super(context);
		applyWindowSize();
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		applyWindowSize();
	}

	private void applyWindowSize() {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = AppUtils.screenWidth;
        attributes.height = AppUtils.screenHeight;
		getWindow().setAttributes(attributes);
	}

	@Override
	public void show() {
		super.show();

		// Set after super.show() on every call, so each showing starts with the bars hidden. A
		// failure is only printed, and the dialog stays shown.
		try {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
