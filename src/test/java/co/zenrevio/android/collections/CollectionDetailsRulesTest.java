/*
 * Robolectric tests that open the collections list from the main menu, seed card scores or put-off
 * cards, and open a collection's details. They check the six statistics counts and what the delete
 * and start-again menu actions do. AppRunner drives the screens and dialog answers, and the
 * CollectionsJobTest helpers find rows, press menu items and read a collection's word ids.
 */
package co.zenrevio.android.collections;

import static co.zenrevio.plen.CollectionsJobTest.menu;
import static co.zenrevio.plen.CollectionsJobTest.print;
import static co.zenrevio.plen.CollectionsJobTest.row;
import static co.zenrevio.plen.CollectionsJobTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.plen.AppRunner;
import pl.pelroren.zenrevio.ZenrevioActivity;

/** The details screen's statistics, its reset and delete rules, and the put-off collection's restore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionDetailsRulesTest {

	/**
	 * Joins the collection count with the remembering and then the writing know, so-so and rest
	 * counts, separated by spaces, as in 11 words 2 1 8 1 0 10.
	 */
	private static String stats(CollectionDetailsActivity details) {
		StringBuilder out = new StringBuilder(((TextView) details.findViewById(R.id.collectionCount)).getText());
		for (int id : new int[] { R.id.rememberingStatsKnow, R.id.rememberingStatsSoso, R.id.rememberingStatsRest,
				R.id.writingCollectionKnow, R.id.writingCollectionSosos, R.id.writingCollectionRest }) {
			out.append(' ').append(((TextView) details.findViewById(id)).getText());
		}
		return out.toString();
	}

	@Test
	public void levelCollectionCountsScoresResetsAndIsNotDeleted() throws Exception {
		CollectionActivity list = AppRunner.openFromMenu(AppRunner.openMainMenu(), R.id.collectionsButton);
		DataBase.get().getMemoEditDB().execSQL("UPDATE ZCOLLECTIONDATA SET ZLEARN_SCORE = CASE WHEN ZWORDID < 3 THEN 2"
				+ " WHEN ZWORDID = 3 THEN 1 ELSE -2 END, ZSPELL_SCORE = CASE WHEN ZWORDID = 4 THEN 3 ELSE 0 END");
		row(list, "Free level", 0).performClick();
		CollectionDetailsActivity details = AppRunner.next(list);
		print("Level collection details", details);
		// Words 1 and 2 (learn score 2) count as known, word 3 (score 1) as so-so and the other
		// eight as rest; in writing only word 4 (score 3) counts as known.
		assertEquals("11 words 2 1 8 1 0 10", stats(details));

		menu(details, R.id.remove);
		assertEquals(details.getString(R.string.DeleteCollection_wrong), ShadowToast.getTextOfLatestToast());
		// The refused delete leaves the level's eleven word ids in place.
		assertEquals("1,2,3,4,5,6,7,8,9,10,11", words("Level_L1"));

		menu(details, R.id.startFromBegin);
		AppRunner.answer(true);
		// After confirming, every word is back in rest for both modes.
		assertEquals("11 words 0 0 11 0 0 11", stats(details));
	}

	@Test
	public void putOffCollectionShowsItsCardsAndPutsThemBack() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		CardHelper.get().putOffCard(4);
		CardHelper.get().putOffCard(7);
		CollectionActivity list = AppRunner.openFromMenu(menu, R.id.collectionsButton);
		row(list, "Put off", 0).performClick();
		CollectionDetailsActivity details = AppRunner.next(list);
		print("Put off details", details);
		assertEquals("2 words 0 0 2 0 0 2", stats(details));

		menu(details, R.id.remove);
		AppRunner.answer(true);
		list = AppRunner.next(details);
		// Removing the put-off collection gives both cards back and drops its row from the list.
		assertEquals(0, CardHelper.get().getPutOffCardsCount());
		assertFalse(AppRunner.texts(list.getWindow().getDecorView()).contains("Put off"));
	}
}
