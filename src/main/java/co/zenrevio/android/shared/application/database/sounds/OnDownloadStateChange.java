/*
 * Callback the sound download controller invokes whenever download state may have changed.
 */
package co.zenrevio.android.shared.application.database.sounds;

public interface OnDownloadStateChange {
    void checkDownload();
}
