// Stand-in for the download manager's request priority, written from the project's caller
// (AppDownloadDialog). Kept on the request only.
package com.coolerfall.download;

public enum Priority {
    LOW, NORMAL, HIGH
}
