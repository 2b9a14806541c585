/*
 * Covers how the app gets its sounds file when the copy on external storage can't be used. A
 * removed card shows a toast, and Yes to the menu's question starts the expansion-file download
 * service. A development build fetches the file over HTTP from a local server. damageSoundsFile
 * blocks the file path, and question waits for a newly shown dialog that carries the download
 * prompt. Each failed download must bring the question back as a new dialog, and No to it finishes
 * the menu.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.database.sounds.SoundDatabaseController;
import pl.pelroren.zenrevio.DevelopmentDownloaderActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.service.APKExtentionFileDownloaderService;
import pl.pelroren.zenrevio.service.APKExtentionFilesAlarmReciever;

/** Job 12: the sounds file, through the expansion downloader or, in development builds, over HTTP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundDownloadTest {

	/**
	 * The Robolectric application, used for strings, recorded service starts and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Path of the expansion file. The development test also uses its name for the asset copy it
	 * serves and for the server path.
	 */
	private final File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/co.zenrevio.plen/main.34.co.zenrevio.plen.obb");

	/** Leaves a sounds file that cannot be opened (a corrupt one would be deleted and copied again from the assets). */
	private void damageSoundsFile() {
		// mkdirs turns the file's own path into a directory, so it can't be opened as a file.
		obb.mkdirs();
	}

	private Dialog question(Dialog before) {
		// The dialog passed in is skipped, so a repeated question has to be a new Dialog; with
		// null, the first dialog shown is accepted.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog counts as the download question only if its texts include the
		// SD_Present_download_Extention_File string.
		assertTrue(AppRunner.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.SD_Present_download_Extention_File)));
		return dialog;
	}

	@Test
	public void noCardShowsTheSdMessage() throws Exception {
		AppRunner.host();
		// With storage reported as removed, the menu shows the SD_no_mounted toast and its waiting
		// view stays up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ZenrevioActivity menu = AppRunner.startMenu();
		AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.SD_no_mounted), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_waiting).getVisibility());
	}

	@Test
	public void yesStartsTheDownloadServiceWhoseFailureAsksAgain() throws Exception {
		AppRunner.host();
		damageSoundsFile();
		ZenrevioActivity menu = AppRunner.startMenu();
		Dialog first = question(null);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_waiting).getVisibility());

		// The host's part: Google Play's download service, bound and started as Android would.
		ServiceController<APKExtentionFileDownloaderService> service = AppRunner.serviceFor(APKExtentionFileDownloaderService.class).create();
		// After clearing the recorded starts, the service read after the Yes answer must be the
		// one that answer started.
		shadowOf(app).clearStartedServices();
		AppRunner.answer(true);
		assertEquals(APKExtentionFileDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_waiting).getVisibility());
		// Nothing runs in the service until this start command is delivered, and its failed
		// download is what brings back the question.
		service.startCommand(0, 1);

		// STATE_FAILED_FETCHING_URL ends the download; the sounds are still missing, so the menu asks again.
		Dialog second = question(first);
		AppRunner.print("Menu waiting for sounds", menu);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_waiting).getVisibility());

		// The downloader's alarm restarts the service.
		app.sendBroadcast(new Intent(app, APKExtentionFilesAlarmReciever.class));
		// The receiver's start is only recorded some time after the broadcast, so the test waits
		// before reading it.
		AppRunner.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(APKExtentionFileDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// No on the repeated question finishes the menu.
		AppRunner.answer(false);
		assertNotSame(first, second);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aFullCardEndsTheDownloadAndAsksAgain() throws Exception {
		AppRunner.host();
		damageSoundsFile();
		AppRunner.startMenu();
		Dialog first = question(null);
		AppRunner.answer(true);
		// what the expansion downloader reports when the card is full (STATE_FAILED_SDCARD_FULL)
		Field instance = SoundDatabaseController.class.getDeclaredField("instance");
		// The private static instance is read by reflection, so the test can report a download
		// state to the controller directly.
		instance.setAccessible(true);
		((SoundDatabaseController) instance.get(null)).onDownloadStateChanged(17);
		// After that state the same question appears again as a new dialog, which No then closes.
		question(first);
		AppRunner.answer(false);
	}

	/** A development download that cannot be had says so, and its Yes ends the screen. */
	private void noInternet() {
		damageSoundsFile();
		DevelopmentDownloaderActivity downloader = Robolectric.buildActivity(DevelopmentDownloaderActivity.class).setup().get();
		// Any dialog counts here; answering Yes must finish the downloader.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AppRunner.answer(true);
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void developmentDownloaderFetchesTheSoundsFileAndOpensTheMenu() throws Exception {
		// The bytes served are the asset copy of the sounds file, so the written file's length can
		// be compared with them.
		byte[] sounds = Files.readAllBytes(new File("target/android/assets/" + obb.getName()).toPath());
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back to build the download URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/" + obb.getName(), exchange -> {
			// Requests 1 and 2 get HTTP 500 with no body. From request 3 on, the whole file is
			// sent with its length.
			if (requests.incrementAndGet() <= 2) { // the first download's size and file are refused
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, sounds.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(sounds);
			}
		});
		server.start();
		try {
			// Points the zenrevio.download.url property at the local server before the app starts.
			System.setProperty("zenrevio.download.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			AppRunner.host();
			ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo connected = net.getActiveNetworkInfo();
			// With the network only connecting, the first attempt reaches no server: both refused
			// requests come from the second attempt, on the restored network, so the count is 2.
			shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
			noInternet();
			shadowOf(net).setActiveNetworkInfo(connected);
			noInternet();
			assertEquals(2, requests.get());
			damageSoundsFile();
			// The third attempt is answered. Its size request and file request bring the count to
			// 4, and the downloader finishes into the main menu.
			DevelopmentDownloaderActivity downloader = Robolectric.buildActivity(DevelopmentDownloaderActivity.class).setup().get();
			AppRunner.print("Development download", downloader);
			AppRunner.waitFor(downloader::isFinishing);
			assertEquals(4, requests.get()); // the second download: its size, then the file
			assertEquals(sounds.length, obb.length());
			View buttons = AppRunner.next(downloader).findViewById(R.id.main_menu_layout);
			AppRunner.waitFor(() -> buttons.getVisibility() == View.VISIBLE);
		} finally {
			// The server is stopped in finally, so its port is freed even when an assert fails.
			server.stop(0);
		}
	}
}
