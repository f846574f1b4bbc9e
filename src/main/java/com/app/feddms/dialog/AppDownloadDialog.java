/*
 * Shows a fullscreen dialog with two buttons that each download an APK and then hand it to the
 * system installer. A click lazily builds one shared downloader, picks the URL from a stored
 * preference with a built-in fallback, saves to the public Downloads directory under the URL's
 * last path segment, and queues the request with downloadCallback. The callback overloads build
 * and update a ProgressDialog, open an ACTION_VIEW install intent when given a file path, or show
 * a toast on an error status. downloadId links the click path to dismiss(), which passes the last
 * queued id back to the downloader.
 */
package com.app.feddms.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.app.feddms.R;
import com.app.feddms.async.DrawableUtils;
import com.app.feddms.util.AppUtils;
import com.coolerfall.download.Priority;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppDownloadDialog extends BaseDialog{

     //ProgressDialog
     private ProgressDialog progressDialog;

     //DownLoader
     private com.coolerfall.download.d downloader;

     //context
     private Context context;

     /**
      * -1 means no request has been queued yet. After a click it holds only the id of the most
      * recent request, so a request started by an earlier click is no longer tracked.
      */
     private int downloadId = -1;

     private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // Built on the first click and reused for every later request, so both buttons share
           // one downloader and one OkHttpClient.
           if (downloader == null)
              downloader = new com.coolerfall.download.d.a()
                 .a(context)
                 .a(com.coolerfall.download.j.a(new OkHttpClient.Builder().build()))
                 .a();

           Uri uri = null;
           switch (v.getId()){
              case R.id.btn_download_app:
                 uri = Uri.parse(AppUtils.getPreference("download.app.url", "http://203.0.113.10/download/com.launcher.tvpay.mobile/65542.apk"));
                 break;
              case R.id.btn_download_tv:
                 uri = Uri.parse(AppUtils.getPreference("download.tv.url", "http://203.0.113.10/download/com.launcher.tvpay/66569.apk"));
                 break;
           }

           // The file name is the URL's last path segment, e.g. a URL ending in /download/x/12.apk
           // saves as Downloads/12.apk, so the two buttons write separate files only while their
           // URLs end differently.
           File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());
           com.coolerfall.download.e request = new com.coolerfall.download.e.a()
                 .a(uri.toString())
                 .a(5)
                 .a(2, TimeUnit.SECONDS)
                 .b(1, TimeUnit.SECONDS)
                 .a(Priority.HIGH)
                 .b(1)
                 .b(destinationFile.getAbsolutePath())
                 .a(downloadCallback)
                 .a();
           // The returned id is kept so dismiss() can pass it back to the downloader.
           downloadId = downloader.a(request);
        }
     };

    private com.coolerfall.download.a downloadCallback = new com.coolerfall.download.a() {
        @Override
        public void a(int id, long totalBytes) {
           // Each call of this overload builds a new ProgressDialog. Cancelling it, for example
           // with back, passes this download's id to downloader.a.
           progressDialog = new ProgressDialog(context);
           progressDialog.setMessage("Downloading...");
           progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
           progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                 downloader.a(id);
              }
           });
           progressDialog.show();
        }

        @Override
        public void a(int id, long downloadBytes, long totalBytes) {
           // Float arithmetic gives the percentage: 512 of 2048 bytes is 51200 / 2048 = 25. A
           // totalBytes of 0 throws nothing here, because the cast turns the infinite or NaN
           // result into Integer.MAX_VALUE or 0.
           int progress = (int) (downloadBytes * 100.0f / totalBytes);
           // Exactly 100 is reset to 0, so the bar never shows as full.
           if (progress == 100){
              progress = 0;
           }
           // Relies on progressDialog having been built by the two-argument overload before
           // progress arrives.
           progressDialog.setProgress(progress);
        }

        @Override
        public void a(int id, String filePath) {
           // The null and isShowing checks let this run even if no progress dialog was ever shown.
           if (progressDialog!=null && progressDialog.isShowing()){
              progressDialog.dismiss();
           }

           File apkFile = new File(filePath);

           Intent mIntent = new Intent(Intent.ACTION_VIEW);
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", apkFile);
              // NEW_TASK is set because context is only known to be a Context, and starting an
              // activity from a non-Activity context requires this flag.
              mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              mIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
           } else {
              mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              mIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
           }
           context.startActivity(mIntent);
        }

        @Override
        public void a(int id, int statusCode, String errMsg) {
           if (progressDialog!=null && progressDialog.isShowing()){
              progressDialog.dismiss();
           }
           // Every error status gets the same generic message; statusCode and errMsg are ignored.
           Toast.makeText(context, context.getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void a(int id) {
           Log.e("DownloadDialog", "mDownloadCallback onRetry");
        }
     };

    /**
      * Create a Download Dialog
      * @param context from activity
      */
    public AppDownloadDialog(Context context) {
        // The fullscreen black theme makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
    }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.dialog_download);
         Button btDownloadTv = (Button) findViewById(R.id.btn_download_tv);
         Button btDownloadApp = (Button) findViewById(R.id.btn_download_app);

         btDownloadTv.setOnClickListener(downloadClickListener);
         btDownloadApp.setOnClickListener(downloadClickListener);

         AppUtils.setViewSize(btDownloadTv, 508, 170);
         AppUtils.setViewSize(btDownloadApp, 508, 170);
         AppUtils.setViewMargins(btDownloadApp, 0, 45, 0, 0);

         // State attributes and drawables are paired by position: pressed and focused both use the
         // b image, and the trailing 0 entry uses the a image.
         btDownloadTv.setBackgroundDrawable(DrawableUtils.createStateListDrawable(
               new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, 0},
               new Drawable[]{context.getResources().getDrawable(R.drawable.c09b), context.getResources().getDrawable(R.drawable.c09b), context.getResources().getDrawable(R.drawable.c09a)}));

         btDownloadApp.setBackgroundDrawable(DrawableUtils.createStateListDrawable(
               new int[]{android.R.attr.state_pressed, android.R.attr.state_focused, 0},
               new Drawable[]{context.getResources().getDrawable(R.drawable.c10b), context.getResources().getDrawable(R.drawable.c10b), context.getResources().getDrawable(R.drawable.c10a)}));

     }

     @Override
    public void dismiss() {
        super.dismiss();
        // Only a queued request is passed on. downloader is non-null here because downloadId
        // changes only after downloader has been built.
        if (downloadId != -1){
           downloader.a(downloadId);
        }
    }
}
