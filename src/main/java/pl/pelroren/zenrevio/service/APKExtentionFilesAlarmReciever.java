/*
 * Receives a broadcast and asks the expansion downloader library to start
 * APKExtentionFileDownloaderService if a download is still required; a NameNotFoundException is
 * only printed, so the receiver returns normally.
 */
package pl.pelroren.zenrevio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Class used to schedule the service to be run, when it is needed.
 */
public class APKExtentionFilesAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, APKExtentionFileDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
