// Stand-in for the APK expansion downloader's IDownloaderClient: the callbacks a download client
// gets, and the state the downloader stand-in reports (same value as the real library).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {

    int STATE_FAILED_FETCHING_URL = 16;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
