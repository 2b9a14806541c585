/*
 * Robolectric test of the anchors information web screen, with connectivity faked through the
 * shadow ConnectivityManager. It starts offline, goes online, pauses and resumes, reports a load
 * error and goes offline again. At each step it checks which of the WebView and the retry layout
 * is shown, and what the WebView loaded.
 */
package co.zenrevio.android.components.webapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import co.zenrevio.android.anchors.AnchorsInformationsActivity;
import co.zenrevio.android.shared.application.R;

/** The anchors information screen offline: the retry layout, the retry and NetworkStateReceiver's notice. */
@RunWith(RobolectricTestRunner.class)
public class WebApplicationActivityTest {

	@Test
	public void offlineShowsRetryWhichLoadsThePageOnceOnline() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Kept so the original connection can be restored later; null active network info reads as
		// offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AnchorsInformationsActivity info = Robolectric.buildActivity(AnchorsInformationsActivity.class).setup().get();
		View retry = info.findViewById(R.id.web_activity_no_internet_info_layout);
		WebView web = info.findViewById(R.id.web_activity_webview);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		info.findViewById(R.id.web_activity_no_internet_info_button).performClick();
		// Pressing the retry button while still offline loads no URL.
		assertNull(shadowOf(web).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		assertEquals("file:///android_asset/anchors_info.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.INVISIBLE, retry.getVisibility());
		// paused mid-load, the page is loaded again on resume
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(info);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(info);
		// One reload is expected, not a fresh loadUrl.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// an error on the main page itself does not load it again (after a marker load)
		web.loadUrl("about:blank");
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "", "file:///android_asset/anchors_info.html");
		// Had the error handler loaded the main page again, the last URL would be the asset page
		// and not the marker.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// Opening the two asset pages throws an IOException if either one is missing from the
		// assets.
		info.getAssets().open("anchors_info.html").close();
		info.getAssets().open("rules.html").close();

		// the manifest's NetworkStateReceiver tells the screen when the connection goes
		shadowOf(cm).setActiveNetworkInfo(null);
		info.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, so the looper is drained before the views
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}
}
