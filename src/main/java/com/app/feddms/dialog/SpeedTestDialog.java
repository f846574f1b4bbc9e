/*
 * Measures download speed by fetching a test file over HTTP on a background task, and shows live
 * and final throughput on screen. The start button checks for a network, clears the display and
 * launches a CallbackAsyncTask. Its callback disables the button, arms a 300-second timeout
 * message and runs runSpeedDownload off the UI thread. The download loop posts message 0 about
 * once a second with the speed of the last window, and message 1 with the whole-run average when
 * it finishes. The handler draws these, and message 2 (the timeout) cancels the task and shows
 * failure; onResult decides the final state from the shared downloadSucceeded flag.
 */
package com.app.feddms.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.feddms.R;
import com.app.feddms.async.CallbackAsyncTask;
import com.app.feddms.async.NoOpTaskCallback;
import com.app.feddms.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 測速dialog
 */
public class SpeedTestDialog extends BaseDialog {
    private Context context;
    private TextView statusText;
    private TextView speedText;
    private TextView speedUnitText;
    private TextView resultText;
    private Button startButton;
    /**
     * The run in progress; it is replaced on every start and cancelled on restart, on timeout and
     * on dismiss.
     */
    private CallbackAsyncTask speedTestTask;
    private boolean downloadSucceeded; // 是否下載成功
    /**
     * Taken from Content-Length, or 104,857,600 bytes (100 MiB) when the server reports no
     * positive length.
     */
    private int fileSize; // 檔案大小（bytes）
    private float finalSpeed; // 最終測速結果（bps）
    /**
     * Raised whenever a once-per-second sample is higher than the current maximum.
     */
    private float maxSpeed; // 下載過程中最高上下載速度（bps）

    public SpeedTestDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_test);

        AppUtils.setViewSize((LinearLayout) findViewById(R.id.ll_root), 1638, 900);
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rl_left);

        statusText = (TextView) findViewById(R.id.tv_status);
        speedText = (TextView) findViewById(R.id.tv_speed);
        speedUnitText = (TextView) findViewById(R.id.tv_speed_unit);
        resultText = (TextView) findViewById(R.id.tv_speed_result);
        startButton = (Button) findViewById(R.id.btn_start);
        TextView tvLine = (TextView) findViewById(R.id.tv_line);
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);

        AppUtils.setViewSize(rl_left, 972, 900);
        AppUtils.setViewSize(statusText, 972, 80);
        AppUtils.setViewMargins(statusText, 0, 330, 0, 0);
        AppUtils.setTextSize(statusText, 46);

        AppUtils.setViewSize(speedText, 250, 85);
        AppUtils.setTextSize(speedText, 70);
        AppUtils.setViewSize(speedUnitText, 120, 85);
        AppUtils.setTextSize(speedUnitText, 46);
        AppUtils.setViewSize(resultText, 972, 100);
        AppUtils.setTextSize(resultText, 42);

        AppUtils.setViewSize(startButton, 362, 96);
        AppUtils.setTextSize(startButton, 42);
        AppUtils.setViewMargins(startButton, 0, 665, 0, 0);

        AppUtils.setViewSize(tvLine, 6, 900);
        AppUtils.setViewSize(tv_msg, 660, 900);
        AppUtils.setViewPadding(tv_msg, 60, 60, 60, 60);
        AppUtils.setTextSize(tv_msg, 40);

        startButton.setOnClickListener(startClickListener);
    }

    /**
     * Clears the figures before a new run; the unit goes back to Mbps so the display reads 0 Mbps
     * while the run starts.
     */
    private void resetResultViews() {
        speedText.setText("0");
        speedUnitText.setText(context.getString(R.string.mbps));
        resultText.setText("");
        statusText.setText("");
    }

    /**
     * Cancels any earlier run before creating the new task. It clears downloadSucceeded first, so
     * the new run's onResult only sees true if this run completes. The task runs on the shared
     * thread-pool executor instead of the serial default, so it does not queue behind other
     * AsyncTasks.
     */
    private void startSpeedTest() {
        if (speedTestTask != null)
            speedTestTask.cancel(true);

        downloadSucceeded = false;
        speedTestTask = new CallbackAsyncTask(taskCallback);
        speedTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used by both the timeout message and a failed result: it re-enables the button so the user
     * can retry, blanks the speed and shows the failure texts.
     */
    private void showFailure() {
        startButton.setEnabled(true);
        statusText.setText(context.getString(R.string.speed_result_fail));
        speedText.setText("");
        speedUnitText.setText("");
        resultText.setText(context.getString(R.string.speed_result4));
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network connection the test never starts and only a short toast appears.
            if (AppUtils.isNetworkConnected(context)) {
                resetResultViews();
                startSpeedTest();
            } else {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private NoOpTaskCallback taskCallback = new NoOpTaskCallback() {

        // Runs before the download. The button stays disabled until onResult or the timeout
        // handler re-enables it.
        @Override
        public void onStart() {
            super.onStart();
            statusText.setText(context.getString(R.string.speed_testing));
            startButton.setEnabled(false);
            // 開始偵測連接超時，300秒後視為連接失敗，取消下載
            handler.sendEmptyMessageDelayed(2, 300000);
        }

        @Override
        public Object runInBackground(Object... params) {
            // Progress and the final figure leave the worker only through handler messages. The
            // return value is unused, so onResult decides by downloadSucceeded.
            runSpeedDownload();
            return null;
        }

        @Override
        public void onResult(Object result) {
            super.onResult(result);
            // The timeout is dropped either way, so a failed run's cannot cancel a retry. On
            // success the result was already shown through message 1.
            handler.removeMessages(2);
            if (downloadSucceeded) {
                startButton.setEnabled(true);
            } else {
                showFailure();
            }
        }
    };

    /**
     * Created as a field while the dialog is constructed, so it binds to the Looper of the thread
     * that built the dialog. Messages sent from the download thread therefore run there and can
     * update views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Live sample: shows Mbps when the value rounded to two places is above zero,
                // otherwise kbps. For example, 4,096 bps gives 0.0 Mbps after rounding, so the
                // display shows 4.0 kbps.
                case 0:
                    SpeedResult rs1 = (SpeedResult) msg.obj;
                    int delta1 = msg.arg1;
                    int bytesIn1 = msg.arg2;

                    if (rs1.mbps > 0) {
                        speedText.setText(String.valueOf(rs1.mbps));
                        speedUnitText.setText(context.getString(R.string.mbps));
                    } else {
                        speedText.setText(String.valueOf(rs1.kbps));
                        speedUnitText.setText(context.getString(R.string.kbps));
                    }

                    break;
                case 1:
                    // 下載成功，取消超時偵測
                    handler.removeMessages(2);

                    SpeedResult rs = (SpeedResult) msg.obj;
                    int delta = msg.arg1;
                    int bytesIn = msg.arg2;

                    statusText.setText(context.getString(R.string.speed_result));

                    SpannableString span2;
                    DecimalFormat df = new DecimalFormat("#.##");
                    // The unit is chosen by raw bps, with 1,048,576 bps and above shown in Mbps.
                    // For example, 10,485,760 bps divides to 10 and the "#.##" pattern formats it
                    // as "10"; 524,288 bps shows "512" kbps.
                    if (rs.bps >= (1024 * 1024)) {
                        speedText.setText(df.format(rs.bps / 1024 / 1024));
                        speedUnitText.setText(context.getString(R.string.mbps));
                    } else {
                        speedText.setText(df.format(rs.bps / 1024));
                        speedUnitText.setText(context.getString(R.string.kbps));
                    }

                    // The rating thresholds are 20,971,520 bps for high and 8,388,608 bps for
                    // medium, so 10,485,760 bps rates as medium. Each span colours the chosen
                    // string from character offset 6 to its end.
                    if (rs.bps >= (1024 * 1024 * 20)) {
                        // 高速
                        span2 = new SpannableString(context.getString(R.string.speed_result1));
                        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#5dd237")), 6, span2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (rs.bps >= (1024 * 1024 * 8)) {
                        // 中速
                        span2 = new SpannableString(context.getString(R.string.speed_result2));
                        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#feaf3d")), 6, span2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // 低速
                        span2 = new SpannableString(context.getString(R.string.speed_result3));
                        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#ff001e")), 6, span2.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    resultText.setText(span2);

                    break;
                case 2:
                    // 下載超時，取消下載
                    if (speedTestTask != null) {
                        speedTestTask.cancel(true);
                    }
                    showFailure();
                    break;
                default:
                    break;
            }
        }
    };

    private void runSpeedDownload() {
        // This run's own task: a retry replaces speedTestTask while this worker may still read.
        CallbackAsyncTask task = speedTestTask;
        InputStream input = null;
        HttpURLConnection con = null;
        try {
            // The test URL comes from the speedtest.url preference, with a fixed test file as the
            // default.
            URL url = new URL(AppUtils.getPreference("speedtest.url", "http://tpdb.speed2.hinet.net/test_040m.zip"));
            con = (HttpURLConnection) url.openConnection();
            con.setUseCaches(false);

            // getResponseCode blocks until the headers arrive. The cancel check right after it
            // lets a run that was cancelled while connecting stop before it reads the body.
            int responseCode = con.getResponseCode();
            Log.i("morgan", "responseCode:" + responseCode);
            if (task.isCancelled()) {
                return;
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String disposition = con.getHeaderField("Content-Disposition");
                String contentType = con.getContentType();
                int contentLength = con.getContentLength();

                // getContentLength returns -1 when the length is unknown, so the fallback also
                // covers that case.
                if (contentLength > 0) {
                    fileSize = contentLength;
                } else {
                    // 未能取得檔案大小，設定為100M
                    fileSize = 100 * 1024 * 1024;
                }

                // The file name is only used for logging.
                String fileName = "";
                if (disposition != null) {
                    // extracts file name from header field
                    int index = disposition.indexOf("filename=");
                    if (index > 0) {
                        fileName = disposition.substring(index + 10, disposition.length() - 1);
                    }
                } else {
                    // extracts file name from URL
                    fileName = "http://tpdb.speed2.hinet.net/test_040m.zip".substring(
                            "http://tpdb.speed2.hinet.net/test_040m.zip".lastIndexOf("/") + 1,
                            "http://tpdb.speed2.hinet.net/test_040m.zip".length());
                }

                Log.i("SpeedTestDialog", "Content-Type = " + contentType);
                Log.i("SpeedTestDialog", "Content-Disposition = " + disposition);
                Log.i("SpeedTestDialog", "Content-Length = " + contentLength);
                Log.i("SpeedTestDialog", "fileName = " + fileName);

                input = con.getInputStream();
                int bytesIn = 0; // 目前總計收到多少 bytes
                long time_start = System.currentTimeMillis();

                long updateDeltaTime = System.currentTimeMillis(); // 計時用
                int bytesInUpdateThreshold = 0; // 目前 threshold 時間內收到多少 bytes （threshold預設1秒）

                long updateDelta = 0;
                byte[] buffer = new byte[1024];
                int bytes;
                while ((bytes = input.read(buffer)) != -1) {
                    if (task.isCancelled()) {
                        break;
                    }
                    bytesIn += bytes;
                    bytesInUpdateThreshold += bytes;

                    // updateDelta holds the time measured after the previous chunk. A sample is
                    // therefore sent on the first chunk read after a full second has passed, and
                    // that chunk's bytes count toward it.
                    if (updateDelta >= 1000) {
                        Log.i("SpeedTestDialog", "updateDelta:" + updateDelta + ", bytesIn:" + bytesIn
                                + ", bytesInThreshold:" + bytesInUpdateThreshold);
                        // Example: 3,000,000 bytes in a 1,200 ms window gives 3,000,000*1000/1200
                        // = 2,500,000 bytes/s, and times 8 that is 20,000,000 bps.
                        SpeedResult rs = calculateSpeed(updateDelta, bytesInUpdateThreshold);
                        Message msg = Message.obtain(handler, 0, rs);
                        msg.arg1 = bytesIn;
                        handler.sendMessage(msg);

                        if (rs.bps > maxSpeed) {
                            maxSpeed = (float) rs.bps;
                        }
                        updateDeltaTime = System.currentTimeMillis();
                        bytesInUpdateThreshold = 0;
                    }
                    updateDelta = System.currentTimeMillis() - updateDeltaTime;
                }

                // Success requires the total to equal Content-Length or exactly 104,857,600 bytes.
                // Any other total is only logged, which leaves downloadSucceeded false so onResult
                // shows failure.
                if (!task.isCancelled()) {
                    if (bytesIn == contentLength || bytesIn == 100 * 1024 * 1024) {
                        // 下載完成
                        Log.i("SpeedTestDialog", "File downloaded.................");
                        // The average covers the whole time since the stream was opened. A zero
                        // elapsed time is raised to 1 ms because calculateSpeed divides by it.
                        long delta = System.currentTimeMillis() - time_start;
                        if (delta == 0)
                            delta = 1;// 避免除0錯誤
                        SpeedResult rs = calculateSpeed(delta, bytesIn);
                        Message msg = Message.obtain(handler, 1, rs);
                        msg.arg1 = bytesIn;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);

                        downloadSucceeded = true;
                        finalSpeed = (float) rs.bps;
                    } else {
                        Log.w("SpeedTestDialog", "File download suspended..................");
                    }
                } else {
                    Log.i("SpeedTestDialog", "cancel..............");
                }
            } else {
                Log.e("SpeedTestDialog", "No file to download. Server replied HTTP code: " + responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            downloadSucceeded = false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * 計算當前下載速度（顯示與記錄用）
     *
     * @param delta        經過時間（毫秒）
     * @param byteReceived 收到的 bytes
     */
    private SpeedResult calculateSpeed(long delta, long byteReceived) {
        // Computes whole bytes per second with integer division, multiplies by 8 for bits, then
        // divides by 1024 twice and rounds half-up to two places. Example: 1,310,720 bytes over
        // 1,000 ms gives 1,310,720 B/s, which is 10,485,760 bps, 10,240.0 kbps and 10.0 Mbps.
        // delta must not be zero.
        SpeedResult rs = new SpeedResult();
        long downspeed = byteReceived * 1000 / delta;
        downspeed *= 8;
        double kilobits = downspeed * (1.0 / 1024);
        double megabits = kilobits * (1.0 / 1024);
        kilobits = new BigDecimal(kilobits).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        megabits = new BigDecimal(megabits).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        rs.bps = downspeed;
        rs.kbps = kilobits;
        rs.mbps = megabits;

        Log.d("SpeedTestDialog", "downspeed: " + downspeed + " , kilobits:" + kilobits + " , megabits:" + megabits);
        return rs;
    }

    @Override
    public void dismiss() {
        // Cancelling here stops a download that would otherwise keep running after the dialog
        // closes.
        super.dismiss();
        if (speedTestTask != null)
            speedTestTask.cancel(true);
    }

    /**
     * Holds one speed in three units. bps is the integer-derived raw value, while kbps and mbps
     * are rounded to two decimals.
     */
    public class SpeedResult {
        public double kbps = 0;
        public double mbps = 0;
        public double bps = 0;
    }

}
