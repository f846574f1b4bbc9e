// Stand-in for the update-check library, written from the project's callers (MainActivity):
// asks the url for {"versionCode","versionName","url"} and offers a newer version in a dialog.
package krc.app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SoftwareUpdater {
    private final Context context;
    private final String url;

    public SoftwareUpdater(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** Checks off the UI thread; a failed check shows nothing. */
    public void checkUpdate() {
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                }
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                long own = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                if (json.getLong("versionCode") > own) {
                    String name = json.getString("versionName");
                    String apk = json.getString("url");
                    ((Activity) context).runOnUiThread(() -> offer(name, apk));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "update-check").start();
    }

    private void offer(String versionName, String apkUrl) {
        new AlertDialog.Builder(context)
                .setTitle("Update available")
                .setMessage("Version " + versionName + " is available. Download it now?")
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))))
                .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                .show();
    }
}
