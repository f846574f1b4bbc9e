/*
 * Static holder for app-wide state and helpers: the app Context, screen scale factors, shared
 * content lists, preference storage, layout scaling, barcode rendering, URL encoding and MAC
 * address lookup. The preference methods and the pre-M Wi-Fi branch read the static context, so
 * setContext must run before them. The size, margin, padding, text and barcode helpers multiply
 * design values by scaleX and scaleY, which stay 0 until assigned, so they must be set first or
 * every result is zero. The MAC lookups check an in-memory field, then preferences, then the
 * system, and store what they find in both.
 */
package com.app.feddms.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.feddms.async.MatrixWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.drarito.api.data.Content;
import com.drarito.api.data.StringBean;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppUtils {


    public static String currentKey;
    private static String logTag = "Global";
    public static Context context;
    /**
     * Ratio from design-space units to pixels on the X axis; the layout and barcode helpers
     * multiply by it and truncate to int.
     */
    public static float scaleX;
    public static float scaleY;
    public static int screenWidth;
    public static int screenHeight;

    public static Content noEpgContent;

    public static List<Content> categories;
    public static List<Content> channels;
    public static List<Content> recentContents;
    public static List<Content> staticAdContents;
    public static List<Content> authIconContents;
    public static HashMap<String, List<Content>> categoryChannelMap;

    public static boolean initialized = false;


    public static String propertiesName = "propertiesV3";

    public static boolean refreshing = false;
    /**
     * Stores the context that putPreference, getPreference and getWifiMac read.
     */
    public static void setContext(Context appContext) {
        context = appContext;
    }


    /**
     * Partial minutes round up before the split, so 61000 ms gives 61 s and (61+59)/60 = 2
     * minutes. 3661000 ms gives 62 minutes, which becomes 0 days, hours 01 and minutes 02.
     */
    public static String formatDuration(long duration) {
        int allSeconds = (int) (duration / 1000);
        int minutes = (allSeconds + 59) / 60;
        int hours = minutes / 60;
        int days = hours / 24;
        hours = hours % 24;
        minutes = minutes % 60;
        return String.format("%d天%02d小時%02d分", days, hours, minutes);
    }

    /**
     * Returns false when there is no active network, so a null NetworkInfo never reaches
     * isConnected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null)
            return networkInfo.isConnected();
        else
            return false;
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public static void  putPreference(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("SharedPreferencesName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPreference(String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("SharedPreferencesName", Context.MODE_PRIVATE);
         return sp.getString(key, defaultValue);

    }

    /**
     * A width or height of zero or less leaves that dimension as it is, so negative constants such
     * as -1 are never scaled. For example, width 100 with scaleX 1.5 becomes 150. The params are
     * edited in place without calling setLayoutParams.
     */
    public static void setViewSize(View v, int width, int height) {
        if (width > 0)
            v.getLayoutParams().width = (int) (width * scaleX);
        if (height > 0)
            v.getLayoutParams().height = (int) (height * scaleY);
    }
    public static void setViewHeight(View v, int height) {

        if (height > 0)
            v.getLayoutParams().height = (int) (height * scaleY);
    }

    public static void setViewWidth(View v, int width) {


        if (width > 0)
            v.getLayoutParams().width = (int) (width * scaleX);
    }

    /**
     * Returns silently for a null view, missing params, or params that are not MarginLayoutParams.
     * Otherwise each margin is scaled on its own axis.
     */
    public static void setViewMargins(View v, int left, int top, int right, int bottom) {
        if (v == null || v.getLayoutParams() == null || !(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return;
        ViewGroup.MarginLayoutParams param = ((ViewGroup.MarginLayoutParams) v.getLayoutParams());
        param.leftMargin = (int) (left * scaleX);
        param.topMargin = (int) (top * scaleY);
        param.rightMargin = (int) (right * scaleX);
        param.bottomMargin = (int) (bottom * scaleY);
        v.setLayoutParams(param);
    }

    public static void setViewPadding(View v, int left, int top, int right, int bottom) {
        if (v == null)
            return;

        // Horizontal padding uses scaleX and vertical padding uses scaleY, each truncated to int.
        v.setPadding((int) (left * scaleX), (int) (top * scaleY), (int) (right * scaleX), (int) (bottom * scaleY));
    }

    /**
     * Text is sized in raw pixels using the smaller of the two scales, so stretching one axis more
     * than the other does not grow the text past the tighter axis. Views that are not text views
     * only log an error.
     */
    public static void setTextSize(View v, float size) {
        if (v == null)
            return;

        if (v instanceof TextView)
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size * Math.min(scaleY, scaleX));
        else if (v instanceof Button)
            ((Button) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size * Math.min(scaleY, scaleX));
        else if (v instanceof EditText)
            ((EditText) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, size * Math.min(scaleY, scaleX));
        else
            Log.e(logTag, "setTextSize wrong");
    }

    /**
     * The requested size is scaled to pixels before encoding. Returns null when encoding throws
     * WriterException, so callers must handle a missing bitmap.
     */
    public static Bitmap encodeBarcode(String content, BarcodeFormat format, int width, int height) {
        MatrixWriter writer = new MatrixWriter();

        try {
            BitMatrix matrix = writer.encode(content, format, (int) (scaleX * width), (int) (scaleY * height));
            BarcodeEncoder encoder = new BarcodeEncoder();
            return encoder.createBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Packs the four API settings from preferences into one bean, with null for any key never
     * stored. When a file path is set, the matching public external-storage directory is created
     * if it does not exist; the mkdirs result is not checked.
     */
    public static   StringBean buildApiConfig() {
        StringBean bean = new StringBean();
        String first = AppUtils.getPreference("api.root.url", null);
        String second = AppUtils.getPreference("api.clientid", null);
        String third = AppUtils.getPreference("api.client.secret", null);
        String fourth = AppUtils.getPreference("api.filepath", null);
        if (fourth != null) {
            File storePath = Environment.getExternalStoragePublicDirectory(fourth);
            if (!storePath.exists())
                storePath.mkdirs();
        }

        bean.setFirst(first);
        bean.setSecond(second);
        bean.setThird(third);
        bean.setFourth(fourth);

        return bean;
    }

    public static String encodeUrl(String rawUrl) {
        try {
            String temp = rawUrl.replace(" ", "%20");
            URI uri = new URI(temp);
            return uri.toASCIIString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // On a syntax error the input comes back unchanged rather than null.
            return rawUrl;
        }
    }

private static String ethMac;
    private static String wifiMac;

    /**
     * Returns the eth0 MAC from memory, then preferences, then the sysfs address file.
     */
    public static String getEthMac() {
        if (ethMac != null && !ethMac.isEmpty())
            return ethMac;
        ethMac = getPreference("EthMac", null);
        if (ethMac != null && !ethMac.isEmpty())
            return ethMac;


        StringBuffer buffer = new StringBuffer(1000);

        try {
            File file = new File("/sys/class/net/eth0/address");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            char[] buf = new char[1024];

            for (int length = reader.read(buf); length != -1; length = reader.read(buf)) {
                buffer.append(String.valueOf(buf, 0, length));
            }
            reader.close();
            // The first 17 characters are kept, the length of a colon-separated address such as
            // "AA:BB:CC:DD:EE:FF". The result is uppercased and saved to preferences.
            ethMac = buffer.toString().toUpperCase().substring(0, 17);
            putPreference("EthMac",ethMac);
            return ethMac;
        } catch (IOException e) {
            e.printStackTrace();
        }


        // A read failure returns "" without caching it, so the next call tries the file again.
        return "";
    }

    /**
     * Adds a colon after every second character except the last, so "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF". An empty MAC gives "".
     */
    public static String getWifiMacFormatted() {
        String mac = getWifiMac();
        StringBuilder macBuider = new StringBuilder() ;
        for (int i = 0; i < mac.length(); i++) {
            macBuider.append(mac.charAt(i));
            if (i % 2 == 1 && i != mac.length() - 1)
                macBuider.append(":");
        }

        return macBuider.toString();
    }

    /**
     * Returns the Wi-Fi MAC address without separators, cached in memory and preferences.
     *
     * @return the MAC address, or an empty string if it cannot be found
     */
    public static String getWifiMac() {
        if (wifiMac != null && !wifiMac.isEmpty())
            return wifiMac;
        wifiMac = getPreference("WifiMac", null);
        if (wifiMac != null && !wifiMac.isEmpty())
            return wifiMac;

        String defaultMac = "";

        // On M and later the address comes from the interface list. Only the interface named wlan0
        // is used, and interfaces with no hardware address are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte is written as two uppercase hex digits plus a colon. The
                        // trailing colon is removed below, and all colons are removed once wlan0
                        // matches.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }

                    String wlan0 = "wlan0";
                    if (TextUtils.equals(nif.getName(), wlan0)) {
                        defaultMac = res1.toString().replaceAll(":", "");
                        wifiMac = defaultMac ;
                        putPreference("WifiMac",wifiMac);
                        return  wifiMac;
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        } else {
            // Before M the address comes from WifiManager connection info, which needs the static
            // context.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            defaultMac = info.getMacAddress().replaceAll(":", "");
            wifiMac = defaultMac ;
            putPreference("WifiMac",wifiMac);
            return  wifiMac;
        }
        // If no wlan0 interface is found, or listing the interfaces fails, "" is returned and
        // nothing is cached, so the next call searches again.
        return defaultMac;
    }
}
