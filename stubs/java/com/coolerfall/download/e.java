// Stand-in for the download manager's request (short name e) and its builder e.a, written from
// the project's caller (AppDownloadDialog).
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public class e {
    String url;
    String destinationPath;
    int retryTimes;
    long retryIntervalMs;
    long progressIntervalMs;
    Priority priority = Priority.NORMAL; // kept only
    int allowedNetworkTypes;             // kept only
    com.coolerfall.download.a callback;

    public static class a {
        private final e r = new e();

        public a a(String url) { r.url = url; return this; }

        public a a(int retryTimes) { r.retryTimes = retryTimes; return this; }

        /** Wait between retries. */
        public a a(long time, TimeUnit unit) { r.retryIntervalMs = unit.toMillis(time); return this; }

        /** Least time between progress reports. */
        public a b(long time, TimeUnit unit) { r.progressIntervalMs = unit.toMillis(time); return this; }

        public a a(Priority priority) { r.priority = priority; return this; }

        /** Allowed network types. */
        public a b(int types) { r.allowedNetworkTypes = types; return this; }

        public a b(String destinationPath) { r.destinationPath = destinationPath; return this; }

        public a a(com.coolerfall.download.a callback) { r.callback = callback; return this; }

        public e a() { return r; }
    }
}
