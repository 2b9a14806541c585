// Stand-in for the APK expansion downloader's DownloaderService (Google Play's download service
// base class): there is no Play server here to give the expansion file's URL, so when started it
// fetches nothing and reports STATE_FAILED_FETCHING_URL to the client connected through its
// Messenger (at once, or when a client registers later).
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {

    private static final int STATE_UNKNOWN = -1;

    private int state = STATE_UNKNOWN;
    private Messenger clientMessenger;

    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Download flags (MSG_SET_DOWNLOAD_FLAGS) change nothing: nothing is fetched.
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                clientMessenger = msg.replyTo;
                reportState();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        state = IDownloaderClient.STATE_FAILED_FETCHING_URL;
        reportState();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void reportState() {
        if (clientMessenger == null || state == STATE_UNKNOWN) {
            return;
        }
        try {
            clientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
