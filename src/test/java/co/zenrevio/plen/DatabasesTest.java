/*
 * Runs the app's database layer without any screen. After AppRunner.host clears the singletons,
 * CardHelper, DataBase, ReminderService and Speequer open the databases from the assets, and known
 * sample rows are checked. The second test changes one row first, to show that a null addition
 * column does not lose the word's article.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.DatabaseUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.reminders.ReminderService;
import pl.pelroren.helpers.database.Speequer;

/** The app's own classes copy every database file from the assets and read the sample content. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

	@Test
	public void appOpensEveryDatabaseFromItsAssets() throws Exception {
		AppRunner.host();
		// DataBase.get() opens MemoEdit with MemoApp2 attached; the Free level's collection is active
		CardHelper cards = CardHelper.get();
		assertEquals("Level_L1", cards.getCollections().getActiveCollectionItem().getDbCollectionName());
		// The list is read by position, so these checks depend on the sample data's order.
		WordData cat = cards.getActiveCollectionItemsIdsList().get(9);
		assertEquals("kot", cat.getWord11());
		assertEquals("The cat is sleeping on the chair.", cat.getWord22());
		// its article comes from MemoAdd through ArticleManager
		assertEquals("a cat", cat.getStrWord12WithArticle());
		assertEquals(11, cards.countCardInOnLevel(UnlockedLevelCodeEnum.FREE_L1));
		assertEquals(500, cards.countCardInOnLevel(UnlockedLevelCodeEnum.PAID_L1));

		// The service is set up before the count, which expects seven reminder rows once it has
		// run.
		Robolectric.setupService(ReminderService.class);
		assertEquals(7, DatabaseUtils.queryNumEntries(DataBase.get().getMemoInternalDB(), "ZREMINDERS"));

		assertNotNull(DataBase.get().getResourcesDB());
		byte[] sound = Speequer.getInstance().getMP3DataFromStep(9, CardSteps.LANG_2_STEP_2, false);
		// Reads four ASCII bytes at offset 4 of the sound data, where an MP4-family file keeps its
		// first box type.
		assertEquals("ftyp", new String(sound, 4, 4, StandardCharsets.US_ASCII));
	}

	@Test
	public void aWordWithANullAdditionKeepsItsOtherArticles() throws Exception {
		AppRunner.host();
		// The update reaches MemoAdd before CardHelper is first asked, so the list built
		// afterwards reads the changed row.
		DataBase.get().getMemoAddDB().execSQL("UPDATE ZWORD SET ZFIRSTADDITION = NULL WHERE ZWORDID = 9");
		assertEquals("a cat", CardHelper.get().getActiveCollectionItemsIdsList().get(9).getStrWord12WithArticle());
	}
}
