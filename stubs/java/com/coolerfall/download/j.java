// Stand-in for the download manager's OkHttp downloader (short name j), written from the
// project's caller (AppDownloadDialog).
package com.coolerfall.download;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class j {
    final OkHttpClient client;

    private j(OkHttpClient client) {
        this.client = client;
    }

    public static j a(OkHttpClient client) {
        return new j(client);
    }

    /** A GET of url, not yet run. */
    Call call(String url) {
        return client.newCall(new Request.Builder().url(url).build());
    }
}
