/*
 * Robolectric test that fills CreateCollectionDataPack with a level, a category and one word id,
 * then checks the collection CardHelper builds from it.
 */
package co.zenrevio.android.shared.application.cards;

import static co.zenrevio.plen.CollectionsJobTest.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.zenrevio.android.collections.CreateCollectionDataPack;
import co.zenrevio.android.shared.application.collections.CollectionItem;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.plen.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateCollectionFromDataTest {

	/** A whole level, a whole category (by the interface language's name) and a single word, each as rows. */
	@Test
	public void writesLevelsCategoriesAndSingleWordsUnderTheName() throws Exception {
		AppRunner.host();
		CreateCollectionDataPack pack = CreateCollectionDataPack.getInstance();
		pack.getFullLevels().add(UnlockedLevelCodeEnum.FREE_L1);
		// The category name is given in the spelling that matches the interface language, chosen
		// by how getCategoryName ends.
		pack.getFullCategories().add(new BasicNameValuePair("L1", CardHelper.get().getCategoryName().endsWith("1") ? "Jedzenie" : "Food"));
		pack.getOnlyCardData().add(9);

		CollectionItem made = CardHelper.get().createCollectionFromData("Mix");

		// Word ids are listed in order with repeats kept: the level's 1 to 11 plus four more
		// entries, 4, 5, 6 and 9.
		assertEquals("1,2,3,4,4,5,5,6,6,7,8,9,9,10,11", words("Mix"));
		assertSame(made, CardHelper.get().getCollections().getCollectionByDBName("Mix"));
		// Creating the collection empties the pack.
		assertEquals(0, pack.dataCount());
	}
}
