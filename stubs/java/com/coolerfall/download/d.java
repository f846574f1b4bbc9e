// Stand-in for the download manager (short name d) and its builder d.a, written from the
// project's caller (AppDownloadDialog): one thread per download, callbacks on the main thread.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

public class d {
    private final j downloader;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Call[]> running = new ConcurrentHashMap<>();

    private d(j downloader) {
        this.downloader = downloader;
    }

    public static class a {
        private j downloader;

        public a a(Context context) { return this; } // the stand-in needs no context

        public a a(j downloader) { this.downloader = downloader; return this; }

        public d a() { return new d(downloader); }
    }

    /** Queues the request and returns its id. */
    public int a(final e request) {
        final int id = nextId.getAndIncrement();
        final Call[] call = new Call[1];
        running.put(id, call);
        // Every request gets its own new thread at once, so the priority and allowed network types
        // set on it are never consulted; the real manager queues requests by priority and runs
        // them on a fixed pool of dispatcher threads.
        new Thread(() -> run(id, request, call), "download-" + id).start();
        return id;
    }

    /** Cancels the download with this id; it reports nothing more. */
    public void a(int id) {
        Call[] call = running.remove(id);
        if (call != null && call[0] != null) call[0].cancel();
    }

    private void run(int id, e r, Call[] call) {
        com.coolerfall.download.a cb = r.callback;
        File file = new File(r.destinationPath);
        boolean started = false;
        int code = -1;
        String msg = "";
        for (int attempt = 0; attempt <= r.retryTimes && running.containsKey(id); attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(r.retryIntervalMs);
                } catch (InterruptedException ex) {
                    return;
                }
                post(id, () -> cb.a(id), false);
            }
            call[0] = downloader.call(r.url);
            try (Response res = call[0].execute()) {
                code = res.code();
                msg = res.message();
                if (!res.isSuccessful()) continue;
                long total = res.body().contentLength();
                if (!started) {
                    started = true;
                    post(id, () -> cb.a(id, total), false);
                }
                file.getParentFile().mkdirs();
                long done = 0;
                long last = System.currentTimeMillis();
                try (InputStream in = res.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; running.containsKey(id) && (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (System.currentTimeMillis() - last >= r.progressIntervalMs) {
                            last = System.currentTimeMillis();
                            final long now = done;
                            post(id, () -> cb.a(id, now, total), false);
                        }
                    }
                }
                if (!running.containsKey(id)) break;
                post(id, () -> cb.a(id, file.getAbsolutePath()), true);
                return;
            } catch (Exception ex) {
                code = -1;
                msg = String.valueOf(ex.getMessage());
            }
        }
        if (!running.containsKey(id)) {
            file.delete(); // cancelled
            return;
        }
        final int fc = code;
        final String fm = msg;
        post(id, () -> cb.a(id, fc, fm), true);
    }

    /** Runs a callback on the main thread unless the download was cancelled; last ends it. */
    private void post(int id, Runnable r, boolean last) {
        main.post(() -> {
            if (last ? running.remove(id) != null : running.containsKey(id)) r.run();
        });
    }
}
