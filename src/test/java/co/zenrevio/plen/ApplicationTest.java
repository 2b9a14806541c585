/*
 * Checks the application object as the test runner builds it from the manifest, with no activity
 * started: its class, that it is the shared context, the free version, its package name, the
 * first-run flag and that the first free level is allowed. A new runner environment has no saved
 * settings, so the first-run flag is expected to be set.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.version.Version;
import pl.pelroren.helpers.database.LevelsManager;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/** The host creates the application the manifest names; its onCreate runs through all controllers. */
	@Test
	public void manifestApplicationStartsWithItsControllers() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ZenrevioPlEnFreeApplication);
		assertSame(RuntimeEnvironment.getApplication(), ZenrevioApplication.getContext());
		assertEquals(Version.Free, ZenrevioApplication.getCurrentVersion());
		assertEquals("co.zenrevio.plen", ZenrevioApplication.getCurrentApplicationPackageName());
		assertTrue(SettingsController.get().isFirstRun());
		assertTrue(LevelsManager.get().isLevelAllowed(UnlockedLevelCodeEnum.FREE_L1));
	}
}
