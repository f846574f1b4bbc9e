/*
 * Starts one content server process per JVM on first use, shares it across test classes, reads its
 * port and points the app's system properties at it. startMain then drives InitActivity into
 * MainActivity, redeeming a server-made card when the box has no plan. waitFor lets the paused
 * main looper's clock move with wall time while background threads talk to the server.
 */
package com.app.feddms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.feddms.dialog.CardRechargeDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would: one stand-in content server from stubs/server per test run, the
 * app's settings (system properties read by InitActivity) pointed at it, and the launcher driven
 * until it opens MainActivity.
 */
public class TestApp {

    /**
     * Single instance for the whole JVM, created under the lock in server().
     */
    private static TestApp shared;

    public final String base;
    /**
     * Kept so the shutdown hook can end the server.
     */
    private final Process process;

    private TestApp() throws Exception {
        // The script path can be overridden with the content.server property.
        String script = System.getProperty("content.server", "stubs/server/content_server.py");
        // stderr is merged so a failed start shows its first error line in the exception below.
        process = new ProcessBuilder("python3", script, "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = out.readLine();
        // The first output line must be "READY " followed by the port; end of stream or anything
        // else stops the run.
        if (line == null || !line.startsWith("READY ")) {
            throw new IllegalStateException("content server did not start: " + line);
        }
        // keeps draining its log so it never blocks on a full pipe
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        // substring(6) skips "READY ", so "READY 8123" gives port 8123.
        base = "http://127.0.0.1:" + line.substring(6).trim();
        // A fresh temporary directory per JVM, so stored credentials never carry over between
        // runs.
        File credentials = Files.createTempDirectory("feddms").toFile();
        // These properties are read by InitActivity, which is why every entry point calls server()
        // first.
        System.setProperty("api.root.url", base);
        System.setProperty("api.filepath", credentials.getAbsolutePath());
        System.setProperty("update.url", base + "/software/api/check");
        System.setProperty("download.app.url", base + "/download/com.launcher.tvpay.mobile/65542.apk");
        System.setProperty("download.tv.url", base + "/download/com.launcher.tvpay/66569.apk");
        System.setProperty("speedtest.url", base + "/test_040m.zip");
        // Ends the server process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    public static synchronized TestApp server() throws Exception {
        if (shared == null) {
            shared = new TestApp();
        }
        return shared;
    }

    /** A test's own call: creates a prepaid card for the given company plan; returns its number. */
    public String createCard(String plan) throws Exception {
        // Pulls the digits of the "number" field from the response; if the pattern does not match,
        // the whole trimmed body is returned.
        return post("/test/prepaidcard", "plan=" + plan).replaceAll(".*\"number\":\\s*\"(\\d+)\".*", "$1").trim();
    }

    /** A test's own call: every box on the server back to no plan. */
    public void reset() throws Exception {
        post("/test/reset", "");
    }

    private String post(String path, String form) throws Exception {
        // setDoOutput turns the request into a POST carrying the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A non-success status makes getInputStream throw, failing the calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Starts the launcher and follows it into MainActivity. A box with no plan gets a card made by
     * this test and redeemed through the activation dialog, as a user would.
     */
    public static ActivityController<MainActivity> startMain(Intent launch) throws Exception {
        TestApp app = server();
        // Remembered so an activation dialog left from an earlier start is not taken for a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        // Ends when the launcher either starts an activity or shows a new activation dialog,
        // within 120 s.
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof CardRechargeDialog && ShadowDialog.getLatestDialog() != before, 120000);
        // No started activity means the activation dialog came up instead.
        if (shadowOf(init).peekNextStartedActivity() == null) {
            Dialog activation = ShadowDialog.getLatestDialog();
            ((EditText) activation.findViewById(R.id.ed_input)).setText(app.createCard("plan-month"));
            activation.findViewById(R.id.tv_send).performClick();
            waitFor(() -> shadowOf(init).peekNextStartedActivity() != null, 60000);
            // After redeeming, the launcher's started intent is itself built into a second
            // InitActivity, which must start MainActivity in turn.
            InitActivity again = Robolectric.buildActivity(InitActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
            waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 60000);
            return Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        }
        return Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup();
    }

    public static ActivityController<MainActivity> startMain() throws Exception {
        // A null intent lets Robolectric build its default launch intent.
        return startMain(null);
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each step, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the looper clock by 50 ms and runs what is due; the real 50 ms sleep keeps
            // looper time near wall time and lets server threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
