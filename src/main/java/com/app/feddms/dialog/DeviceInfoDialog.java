/*
 * Shows a translucent fullscreen panel listing device details: the Ethernet and Wi-Fi MACs, device
 * name, app version and Android release, plus login time, IP locale and IP rows. onCreate reads
 * every value once and formats it into its string resource; nothing refreshes the values
 * afterwards. The login time, IP locale and IP rows are formatted with an empty string, so they
 * show only their label text. The panel and every row are sized, padded and given text sizes
 * through AppUtils before the text is set.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feddms.R;
import com.app.feddms.async.DrawableUtils;
import com.app.feddms.util.AppUtils;

public class DeviceInfoDialog extends BaseDialog 
{
	private Context context;

	public DeviceInfoDialog(Context context)
	{
		// The translucent theme keeps the screen behind visible around the panel.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_info);
		
		LinearLayout llTest = (LinearLayout) findViewById(R.id.ll_device_info);
        TextView tvEthMacTest = (TextView) findViewById(R.id.tv_eth_mac);
        TextView tvWifiMacTest = (TextView) findViewById(R.id.tv_wifi_mac);
        TextView tvModelTest = (TextView) findViewById(R.id.tv_model);
        TextView tvLoginTimeTest = (TextView) findViewById(R.id.tv_login_time);
        TextView tvIpLocaleTest = (TextView) findViewById(R.id.tv_ip_locale);
        TextView tvIpTest = (TextView) findViewById(R.id.tv_ip);
        TextView tvVersionTest = (TextView) findViewById(R.id.tv_version);
        TextView tvAndroidVersionTest = (TextView) findViewById(R.id.tv_androidverison);
        AppUtils.setViewSize(llTest, 1500, 360);
        AppUtils.setViewPadding(llTest, 0, 10, 0, 10);
        // The corner radius is 10 scaled by AppUtils.scaleX and cast to int, so with a scaleX of
        // 1.5 it is 15, and any fraction is dropped.
        llTest.setBackground(DrawableUtils.createRoundedShape(GradientDrawable.RECTANGLE, (int)(10*AppUtils.scaleX), 0x7F000000));
        AppUtils.setTextSize(tvEthMacTest, 32f);
        AppUtils.setTextSize(tvWifiMacTest, 32f);
        AppUtils.setTextSize(tvModelTest, 32f);
        AppUtils.setTextSize(tvLoginTimeTest, 32f);
        AppUtils.setTextSize(tvIpLocaleTest, 32f);
        AppUtils.setTextSize(tvIpTest, 32f);
        AppUtils.setTextSize(tvVersionTest, 32f);
        AppUtils.setTextSize(tvAndroidVersionTest, 32f);
        // Each row gets the same side padding of 20 and no vertical padding, so the text is inset
        // from the rounded edges while the rows stack tightly.
        AppUtils.setViewPadding(tvEthMacTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvWifiMacTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvModelTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvLoginTimeTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvIpLocaleTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvIpTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvVersionTest, 20, 0, 20, 0);
        AppUtils.setViewPadding(tvAndroidVersionTest, 20, 0, 20, 0);
        
        tvEthMacTest.setText(String.format(context.getString(R.string.device_info_eth), AppUtils.getEthMac()));
        tvWifiMacTest.setText(String.format(context.getString(R.string.device_info_wifi), AppUtils.getWifiMacFormatted()));
        tvModelTest.setText(String.format(context.getString(R.string.device_info_model), Build.DEVICE));
        tvLoginTimeTest.setText(String.format(context.getString(R.string.device_info_login_time), ""));
        tvIpLocaleTest.setText(String.format(context.getString(R.string.device_info_ip_locale), ""));
        tvIpTest.setText(String.format(context.getString(R.string.device_info_ip), ""));
        String versionName = "";
        try {
            // Reads this app's own package info. Only versionName is used, so the
            // GET_CONFIGURATIONS flag does not affect what is shown.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packInfo.versionName;
            tvVersionTest.setText(String.format(context.getString(R.string.device_info_version), versionName));
        } catch(Exception e) {
        	// Any failure, such as NameNotFoundException, prints the stack trace and formats the
        	// row with an empty version instead.
        	e.printStackTrace();
            tvVersionTest.setText(String.format(context.getString(R.string.device_info_version), ""));
        }
        
        // Build.VERSION.RELEASE is the user-visible Android version string.
        tvAndroidVersionTest.setText(String.format(context.getString(R.string.device_info_androidversion), Build.VERSION.RELEASE));

	}
	
	

}
