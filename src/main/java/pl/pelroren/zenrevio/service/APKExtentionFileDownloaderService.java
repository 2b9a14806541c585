package pl.pelroren.zenrevio.service;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that downloads the APK expansion file holding the sound database; started through
 * DownloaderClientMarshaller by SoundDatabaseController and APKExtentionFilesAlarmReciever.
 */
public class APKExtentionFileDownloaderService extends DownloaderService {
}
