// Stand-in for the download manager's callback (short name a), written from the project's caller
// (AppDownloadDialog). Every method is called on the main thread.
package com.coolerfall.download;

public interface a {
    /** Started; totalBytes is -1 when the server gives no length. */
    void a(int id, long totalBytes);

    /** Progress, at most once per the request's progress interval. */
    void a(int id, long downloadedBytes, long totalBytes);

    /** Finished; the file is complete at filePath. */
    void a(int id, String filePath);

    /** Failed after all retries; statusCode is the HTTP status, or -1 when none came. */
    void a(int id, int statusCode, String errMsg);

    /** About to try again. */
    void a(int id);
}
