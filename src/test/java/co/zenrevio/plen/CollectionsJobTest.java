/*
 * Goes through the whole collections flow on real screens. It opens the list from the main menu,
 * ticks a category, a subcategory, a word and a searched word, and saves them under a name. It
 * then opens the saved collection, sets it to learn, and removes it. The helpers find views by
 * their shown text, read the stored word ids straight from the database, and pick items from the
 * details screen's popup menu. Each screen is reached through AppRunner.next from the intent the
 * previous one left.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import co.zenrevio.android.collections.CollectionActivity;
import co.zenrevio.android.collections.CollectionDetailsActivity;
import co.zenrevio.android.collections.CreateCollectionActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.database.DataBase;

/** Job 6: from the main menu, make a collection of one category and two single words, learn it, delete it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionsJobTest {

	/**
	 * Depth-first search for the first TextView whose text equals the given one. Unlike
	 * AppRunner.find, it does not skip hidden views. Returns null when nothing matches.
	 */
	public static View shown(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row (or button) that shows the text; its child at the index (0 the button, 1 the check box). */
	public static View row(Activity activity, String text, int child) {
		// Assumes the label and its button or check box are siblings in one ViewGroup. If no view
		// shows the text, the null from shown is dereferenced and the test stops there.
		return ((ViewGroup) shown(activity.getWindow().getDecorView(), text).getParent()).getChildAt(child);
	}

	public static String words(String collection) {
		// The inner ORDER BY sorts the ids before group_concat joins them, giving one
		// comma-separated string such as 1,2,3,7,10. For a name with no rows the aggregate yields
		// NULL, which the test uses to confirm removal.
		Cursor c = DataBase.get().getMemoEditDB().rawQuery(
				"SELECT group_concat(ZWORDID) FROM (SELECT ZWORDID FROM ZCOLLECTIONDATA WHERE ZCOLLECTIONNAME = ? ORDER BY ZWORDID)",
				new String[] { collection });
		c.moveToFirst();
		String ids = c.getString(0);
		c.close();
		return ids;
	}

	/**
	 * The popup is opened by the sibling right after the title view. Its item listener is then
	 * called directly with the item of the given id, instead of clicking a drawn popup.
	 */
	public static void menu(CollectionDetailsActivity details, int item) {
		View title = details.findViewById(R.id.topItem);
		((ViewGroup) title.getParent()).getChildAt(1).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	public static void print(String title, Activity activity) throws Exception {
		// Runs pending main-looper work first, so the text dump and picture show the latest
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();
		AppRunner.print(title, activity);
	}

	@Test
	public void makeLearnAndDeleteACollection() throws Exception {
		CollectionActivity list = AppRunner.openFromMenu(AppRunner.openMainMenu(), R.id.collectionsButton);
		print("Collections", list);
		list.findViewById(R.id.addNewButton).performClick();
		CreateCollectionActivity create = AppRunner.next(list);
		print("New collection", create);

		row(create, "Home", 1).performClick();
		row(create, "Family", 0).performClick();
		row(create, "mother", 1).performClick();
		print("New collection ticked", create);

		create.findViewById(R.id.searchButton).performClick();
		ListView found = create.findViewById(R.id.searchResultListView);
		// a pasted pattern finds its words; "water" ticked, then unticked, stays out of the collection
		((EditText) create.findViewById(R.id.searchTextValue)).setText("wat");
		// populateItems makes the ListView build its rows from the adapter, so getChildAt(0) is
		// the first result. It is repeated after each text change.
		shadowOf(found).populateItems();
		found.getChildAt(0).findViewById(R.id.checkBox).performClick();
		((EditText) create.findViewById(R.id.searchTextValue)).setText("wate");
		shadowOf(found).populateItems();
		found.getChildAt(0).findViewById(R.id.checkBox).performClick();
		((EditText) create.findViewById(R.id.searchTextValue)).setText("d");
		((EditText) create.findViewById(R.id.searchTextValue)).setText("dog");
		shadowOf(found).populateItems();
		print("Search", create);
		// After "d" and then "dog", exactly one match is expected, and its box is ticked next.
		assertEquals(1, found.getCount());
		found.getChildAt(0).findViewById(R.id.checkBox).performClick();
		create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		print("New collection after search", create);

		create.findViewById(R.id.saveCollection).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		// cancelling the name and saving again must not write the chosen words twice
		name.findViewById(R.id.cancelNewCollectionButton).performClick();
		create.findViewById(R.id.saveCollection).performClick();
		((EditText) name.findViewById(R.id.editText1)).setText("My words");
		name.findViewById(R.id.saveCollectionButton).performClick();
		// Declines the question that follows naming. The stored ids are then five, matching the
		// count checked on the details screen.
		AppRunner.answer(false);
		assertEquals("1,2,3,7,10", words("My words"));

		list = AppRunner.next(create);
		print("Collections with mine", list);
		row(list, "My words", 0).performClick();
		CollectionDetailsActivity details = AppRunner.next(list);
		print("Collection details", details);
		assertEquals("5 words", ((TextView) details.findViewById(R.id.collectionCount)).getText().toString());
		// The choice takes effect at once: CardHelper reports this collection as the active one.
		menu(details, R.id.setToLearn);
		assertEquals("My words", CardHelper.get().getActiveCollectionName());

		list = AppRunner.next(details);
		row(list, "My words", 0).performClick();
		details = AppRunner.next(list);
		menu(details, R.id.remove);
		// Confirms removal. Afterwards words returns null because no rows remain, and the list
		// still shows the built-in free level.
		AppRunner.answer(true);
		list = AppRunner.next(details);
		assertEquals(null, words("My words"));
		assertFalse(AppRunner.texts(list.getWindow().getDecorView()).contains("My words"));
		assertTrue(AppRunner.texts(list.getWindow().getDecorView()).contains("Free level"));
	}
}
