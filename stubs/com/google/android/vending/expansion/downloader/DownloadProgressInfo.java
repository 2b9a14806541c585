// Stand-in for the APK expansion downloader's DownloadProgressInfo: the downloader stand-in
// fetches nothing, so it reports no progress and no caller reads a field.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
