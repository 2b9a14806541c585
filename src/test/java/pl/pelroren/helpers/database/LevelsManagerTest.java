/*
 * Checks, on the Free variant, which levels LevelsManager grants: only FREE_L1 is listed, OWN is
 * allowed and paid levels are not, whatever purchases are recorded. It also checks that a purchase
 * sets the matching paid flags in SettingsController and which drawable PAID_L4 uses.
 */
package pl.pelroren.helpers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelProductEnum;
import co.zenrevio.plen.AppRunner;
import pl.pelroren.zenrevio.ZenrevioActivity;
import zenrevio.statics.LanguageStatics;

/** Which levels the Free variant owns, what a purchase marks, and which icon a level shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelsManagerTest {

	/**
	 * Joins five booleans in the order L1, L2, L3, L4, all-paid, so one string comparison checks
	 * them all; with only L3 bought the result is "falsefalsetruefalsefalse".
	 */
	private static String paidFlags() {
		SettingsController s = SettingsController.get();
		return "" + s.isPaidLevelUnlockedL1() + s.isPaidLevelUnlockedL2() + s.isPaidLevelUnlockedL3()
				+ s.isPaidLevelUnlockedL4() + s.areAllPaidLevelsUnlocked();
	}

	@Test
	public void freeOwnsOnlyItsLevelWhateverPurchasesMarkAndPaidL4ShowsItsIcon() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		assertEquals(R.drawable.info_lev_ico_pl_b, LanguageStatics.getLevelIconIdByLevelName(UnlockedLevelCodeEnum.PAID_L4, menu, true));
		LevelsManager levels = LevelsManager.get();
		List<UnlockedLevelCodeEnum> free = Arrays.asList(UnlockedLevelCodeEnum.FREE_L1);
		assertEquals(free, levels.getUnlockedLevels());
		assertTrue(levels.isLevelAllowed(UnlockedLevelCodeEnum.OWN));
		assertFalse(levels.isLevelAllowed(UnlockedLevelCodeEnum.PAID_L1));

		// Buying PAID_L3 sets only the third flag; ALL_PAID_LEVELS then sets all five.
		levels.tryToUnlockBoughtLevel(UnlockedLevelProductEnum.PAID_L3);
		assertEquals("falsefalsetruefalsefalse", paidFlags());
		levels.tryToUnlockBoughtLevel(UnlockedLevelProductEnum.ALL_PAID_LEVELS);
		assertEquals("truetruetruetruetrue", paidFlags());

		// Even after both purchases the unlocked list is still only FREE_L1, and PAID_L2 stays
		// disallowed.
		assertEquals(free, levels.getUnlockedLevels());
		assertFalse(levels.isLevelAllowed(UnlockedLevelCodeEnum.PAID_L2));
	}
}
