// Stand-in for the P2P streaming engine (a native library), written from the project's callers
// (MainActivity): tvbus://X is served as plain http://X, checked and measured by fetching it.
package com.tvbus.engine;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TVCore {
    private static final TVCore INSTANCE = new TVCore();

    private TVListener listener;
    private Thread worker;
    private String authUrl, username, password; // kept only; the stand-in signs in nowhere

    public static TVCore getInstance() {
        return INSTANCE;
    }

    public void setAuthUrl(String url) { authUrl = url; }

    public void setUsername(String name) { username = name; }

    public void setPassword(String pass) { password = pass; }

    public synchronized void setTVListener(TVListener l) { listener = l; }

    /** Starts a channel on a background thread, replacing any running one. */
    public synchronized void start(final String url) {
        halt();
        worker = new Thread(() -> run(url), "tvcore");
        worker.start();
    }

    /** Ends the running channel and reports onStop {"errno":1}. */
    public void stop() {
        if (halt()) {
            report("onStop", "{\"errno\":1}");
        }
    }

    void quit() {
        halt();
        report("onQuit", "{}");
    }

    private synchronized boolean halt() {
        Thread t = worker;
        worker = null;
        if (t != null) t.interrupt();
        return t != null;
    }

    private synchronized boolean current() {
        return worker == Thread.currentThread();
    }

    void report(String cb, String json) {
        TVListener l;
        synchronized (this) { l = listener; }
        if (l == null) return;
        switch (cb) {
            case "onInited": l.onInited(json); break;
            case "onStart": l.onStart(json); break;
            case "onPrepared": l.onPrepared(json); break;
            case "onInfo": l.onInfo(json); break;
            case "onStop": l.onStop(json); break;
            default: l.onQuit(json); break;
        }
    }

    private void run(String url) {
        String http = url.replaceFirst("^tvbus://", "http://");
        report("onStart", "{\"mkcache\":\"\",\"peers\":0}");
        long total = 0;
        long[] got = new long[2];
        int code = fetch(http, got);
        if (!current()) return;
        if (code != HttpURLConnection.HTTP_OK) {
            report("onStop", "{\"errno\":" + code + "}");
            synchronized (this) { if (current()) worker = null; }
            return;
        }
        total += got[0];
        // The hls address reported is the source address itself, so the player reads straight from
        // it; the real engine serves the stream from a local address of its own.
        report("onPrepared", "{\"hls\":\"" + http + "\"}");
        while (current()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            boolean ok = fetch(http, got) == HttpURLConnection.HTTP_OK;
            if (!current()) return;
            total += ok ? got[0] : 0;
            report("onInfo", "{\"buffer\":" + (ok ? 100 : 0) + ",\"download_rate\":" + (ok ? got[1] : 0)
                    + ",\"upload_rate\":0,\"download_total\":" + total
                    + ",\"upload_total\":0,\"hls_last_conn\":0}");
        }
    }

    /** GETs the address once; fills got with {bytes, bytes per second}; returns the status or -1. */
    private static int fetch(String http, long[] got) {
        try {
            long t0 = System.nanoTime();
            HttpURLConnection c = (HttpURLConnection) new URL(http).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            long n = 0;
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int r; (r = in.read(buf)) != -1; ) n += r;
                }
            }
            c.disconnect();
            got[0] = n;
            got[1] = n * 1000000000L / Math.max(1, System.nanoTime() - t0);
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
