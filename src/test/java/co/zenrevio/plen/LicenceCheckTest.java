/*
 * Starts LicenseCheck directly and waits for its dialog. It checks the dialog's title, message and
 * both button texts against the app's strings, and that no activity started in the meantime. It
 * then checks that the positive button opens this package's store page and finishes the activity.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.zenrevio.android.shared.application.R;
import pl.pelroren.zenrevio.LicenseCheck;

/** Job 13: the licence server (its stand-in) refuses, so LicenseCheck offers Buy or Exit. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	@Test
	public void refusedLicenceOffersTheStoreOrExit() throws Exception {
		AppRunner.host();
		LicenseCheck check = Robolectric.buildActivity(LicenseCheck.class).setup().get();
		// The licence answer arrives later, so the looper runs until a dialog exists and is
		// showing.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = AppRunner.texts(dialog.getWindow().getDecorView());
		for (int text : new int[] { R.string.Licence_DialogTitle, R.string.Licence_DialogMessage, R.string.Licence_BuyApp, R.string.Licence_Exit }) {
			assertTrue(shown, shown.contains(check.getString(text)));
		}
		assertNull(shadowOf(check).getNextStartedActivity()); // nothing went on to the app

		AppRunner.answer(true);
		Intent store = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=co.zenrevio.plen", store.getDataString());
		assertTrue(check.isFinishing());
	}
}
