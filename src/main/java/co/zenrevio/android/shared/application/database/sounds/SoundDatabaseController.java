/*
 * Runs the expansion file download through the Play expansion downloader library and reports
 * changes to one registered listener. showDownloadDialog creates the single instance when needed
 * and checks that external storage is mounted. If no download is flagged, it posts a question
 * dialog. Accepting creates the client stub, connects it and starts the service. Declining clears
 * the flag and finishes the current activity. The static downloadInProgress flag is shared by
 * every path. Service callbacks update the flag and disconnect the stub when a download stops, and
 * they notify the listener each time.
 */
package co.zenrevio.android.shared.application.database.sounds;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.widget.Toast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.controls.Logs;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.service.APKExtentionFileDownloaderService;

public class SoundDatabaseController implements IDownloaderClient {

    /**
     * Created only through initInstanceIfNeeded, which showDownloadDialog calls.
     */
    private static SoundDatabaseController instance;
    /**
     * Only one listener is held; registering replaces the previous one.
     */
    private static OnDownloadStateChange downloadListener;
    /**
     * Also set true by makeDownload before the user answers, so repeated showDownloadDialog calls
     * do not stack dialogs.
     */
    private static boolean downloadInProgress = false;

    protected Handler handler;

    IDownloaderService mRemoteService;
    /**
     * Stays null until startDownload, so start and stop do nothing before then.
     */
    IStub mDownloaderClientStub;

    public static boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    /**
     * The stub must be created before start, because start skips a null stub. onServiceConnected
     * later relies on it as well.
     */
    public void startDownload() {
        downloadInProgress = true;
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, APKExtentionFileDownloaderService.class);
        start();
        runProductionDownloadProcess();
        notifyDownloadListenerAboutPotentialStateChange();
    }

    private void runProductionDownloadProcess() {
        try {
            Intent intentToLaunchThisActivityFromNotification = new Intent(ZenrevioApplication.getContext(), ZenrevioActivity.class);
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates
            // its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(ZenrevioApplication.getContext(), 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            // The pending intent reopens ZenrevioActivity from the download notification. Exceptions
            // are only printed, leaving downloadInProgress true.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(ZenrevioApplication.getContext(), pendingIntent, APKExtentionFileDownloaderService.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a proxy to the service, allows downloading over cellular, and passes the stub's
     * messenger so the service can call back.
     */
    @Override
    public void onServiceConnected(Messenger messenger) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Cases 2, 3 and 4 keep the flag true. Every other listed case clears it and disconnects the
     * stub. A value with no case leaves the flag as it was, but is still logged and notified.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // state codes as reported by the expansion downloader
        switch (newState) {
            case 1:
                downloadInProgress = false;
                stop();
                break;
            case 2:
                downloadInProgress = true;
                break;
            case 3:
                downloadInProgress = true;
                break;
            case 4:
                downloadInProgress = true;
                break;
            case 5:
                downloadInProgress = false;
                stop();
                // Returns here, so this state is neither logged nor sent to the listener.
                return;
            case 7:
                downloadInProgress = false;
                stop();
                break;
            case 8:
                downloadInProgress = false;
                stop();
                break;
            case 9:
                downloadInProgress = false;
                stop();
                break;
            case 12:
                downloadInProgress = false;
                stop();
                break;
            case 14:
                downloadInProgress = false;
                stop();
                break;
            case 15:
                downloadInProgress = false;
                stop();
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                downloadInProgress = false;
                stop();
                break;
            case 17:
            case 18:
                downloadInProgress = false;
                stop();
                break;
            case 19:
                downloadInProgress = false;
                stop();
                break;
        }
        Logs.log("Sound Database Controller has received the download state change status: " + newState + " current downloadInProgress is  " + downloadInProgress);

        notifyDownloadListenerAboutPotentialStateChange();
    }

    /**
     * Only pings the listener; the progress values are not passed on.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo downloadProgressInfo) {
        notifyDownloadListenerAboutPotentialStateChange();
    }

    protected void start() {
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(ZenrevioApplication.getContext());
        }
    }

    protected void stop() {
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(ZenrevioApplication.getContext());
        }
    }

    /**
     * Works through the static instance, so it can be called without holding a controller.
     */
    public static void showDownloadDialog() {
        initInstanceIfNeeded();
        checkSdCard();
    }

    /**
     * When storage is not mounted, only a toast is shown and no dialog appears. The caller has
     * already created the instance.
     */
    private static void checkSdCard() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(ZenrevioApplication.getContext(), R.string.SD_no_mounted, Toast.LENGTH_LONG).show();
        } else {
            instance.tryToMakeDownloadIfRequired();
        }
    }

    private void tryToMakeDownloadIfRequired() {
        if (!downloadInProgress) {
            makeDownload();
            notifyDownloadListenerAboutPotentialStateChange();
        }
    }

    /**
     * The dialog is posted with a delay of 500 ms, but the flag is set at once, before the dialog
     * is visible.
     */
    private void makeDownload() {
        DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the flag set in makeDownload so a later call can show the dialog again.
                dialog.cancel();
                SoundDatabaseController.downloadInProgress = false;
                if (ZenrevioApplication.getCurrentActivity() != null)
                    ZenrevioApplication.getCurrentActivity().finish();
            }
        };

        DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // startDownload notifies the listener itself, so the listener hears this twice.
                SoundDatabaseController.instance.startDownload();
                notifyDownloadListenerAboutPotentialStateChange();
            }
        };

        final Dialog dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(positiveCallback, R.string.SD_Present_download_Extention_File, negativeCallback);
        BaseZenrevioActivity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 500);

        downloadInProgress = true;
    }

    protected void notifyDownloadListenerAboutPotentialStateChange() {
        if (downloadListener != null) {
            Logs.log("Sound Database Controller will send update nitification about download state to the listeners activity");
            downloadListener.checkDownload();
        } else {
            Logs.log("Sound Database Controller can't send update to activity, bcs the interested activity seems to be not running");
        }
    }

    private static void initInstanceIfNeeded() {
        if (instance == null) {
            instance = new SoundDatabaseController();
        }
    }

    public static void registerDownloadStateChangeListener(OnDownloadStateChange listener) {
        downloadListener = listener;
    }

    public static void deregisterDownloadStateChangeListener() {
        downloadListener = null;
    }


    /**
     * Clears the flag even when no instance exists, but notifies only through an existing
     * instance.
     */
    public static void notifyListenerDownloadComplete() {
        downloadInProgress = false;
        if (instance != null) {
            Logs.log("DOWNLOAD Complete - will try to notify the listener controller");
            instance.notifyDownloadListenerAboutPotentialStateChange();
        }
    }

}
