/*
 * One long Robolectric scenario for the anchors feature, run against a local AnchorsServer whose
 * URL goes in the anchors.api system property for the whole class. Starting from the main menu, it
 * registers and logs in, then adds an anchor for word 1, going through the length checks and a
 * login detour. It votes for the anchor and marks it as a favourite, then checks the Newest,
 * Favourites and info views and the paging of a word's anchors. AppRunner.waitFor covers
 * asynchronous work, and the main looper is idled wherever UI work is posted.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import anchorsserver.AnchorsServer;
import co.zenrevio.android.anchors.ActivityModel;
import co.zenrevio.android.anchors.Anchor;
import co.zenrevio.android.anchors.AnchorListAdapter;
import co.zenrevio.android.anchors.AnchorsActivity;
import co.zenrevio.android.anchors.login.AnchorsLoginActivity;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.database.DataBase;
import pl.pelroren.helpers.database.AnchorsProvider;
import pl.pelroren.zenrevio.RememberingActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;

/** Job 11: anchors from the main menu against the anchors server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorsJobTest {

	static AnchorsServer server = new AnchorsServer();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which start returns for use in the URL.
		System.setProperty("anchors.api", "http://127.0.0.1:" + server.start(0) + "/API.php");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Cleared so that later test classes do not inherit the local URL.
		System.clearProperty("anchors.api");
	}

	@Test
	public void registerLogInAddVoteAndFavourite() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		AnchorsActivity anchors = AppRunner.openFromMenu(menu, R.id.anchordButton);
		// first time: the help question, then login
		assertEquals(anchors.getString(R.string.AnchorsHelp), shownMessage());
		// The login screen follows a negative answer to the help question.
		AppRunner.answer(false);
		Activity login = AppRunner.next(anchors);
		AppRunner.print("Anchors login", login);
		login.findViewById(R.id.registerButton).performClick();
		Activity register = AppRunner.next(login);
		View accept = register.findViewById(R.id.rulesAccepting);
		type(register, R.id.loginField, "anna");
		type(register, R.id.passwordField, "secret1");
		type(register, R.id.passwordConfirmField, "secret1");
		// The accept control stays disabled until the email field is filled as well.
		assertFalse(accept.isEnabled());
		type(register, R.id.emailField, "anna@example.com");
		accept.performClick();
		AppRunner.print("Anchors register", register);
		register.findViewById(R.id.register_link).performClick();
		Activity terms = AppRunner.next(register);
		assertEquals("file:///android_asset/rules.html", shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_activity_webview)).getLastLoadedUrl());
		register.findViewById(R.id.registerButton).performClick();
		// Registration finishes asynchronously: the screen closes and a success toast shows.
		AppRunner.waitFor(register::isFinishing);
		assertEquals(register.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());

		type(login, R.id.loginField, "anna");
		type(login, R.id.passwordField, "wrong");
		login.findViewById(R.id.loginButton).performClick();
		// A wrong password is reported by toast, and the screen stays open.
		AppRunner.waitFor(() -> login.getString(R.string.Login_and_pass_dont_match).equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.passwordField, "secret1");
		login.findViewById(R.id.loginButton).performClick();
		AppRunner.waitFor(login::isFinishing);
		// The login result is handed back by hand as cancelled, and after a pause and resume the
		// screen must show the no-anchors hint.
		shadowOf(anchors).receiveResult(shadowOf(anchors).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(anchors);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(anchors);
		AppRunner.waitFor(() -> anchors.findViewById(R.id.NoAnchorsSuggestion).getVisibility() == View.VISIBLE);

		// a lesson card's anchor button opens the word's list
		Intent forWord = new Intent(menu, AnchorsActivity.class).putExtra("anchorsViewModel", ActivityModel.ShowAnchorsForWord)
				.putExtra("wordID", 1).putExtra("WhereTo", 1);
		// Opened as from a lesson card, with model ShowAnchorsForWord, word 1 and WhereTo 1.
		AnchorsActivity word = Robolectric.buildActivity(AnchorsActivity.class, forWord).setup().get();
		word.findViewById(R.id.addNewAnchorButton).performClick();
		type(word, R.id.anchorValue, "short");
		// The counter counts down from 200, so five typed characters leave 195.
		assertEquals("195", ((android.widget.TextView) word.findViewById(R.id.numbersLeftCounter)).getText().toString());
		word.findViewById(R.id.saveCollection).performClick();
		// Five characters are too short to save.
		assertEquals(word.getString(R.string.Anchors_wrongLength), ShadowToast.getTextOfLatestToast());
		String text = "A dome is a round roof over a house: dom.";
		type(word, R.id.anchorValue, text);
		shadowOf(Looper.getMainLooper()).idle();
		AppRunner.print("Anchors new", word);
		// without a password the save goes to login, with no thanks
		String password = SettingsController.get().getLoginPassword();
		SettingsController.get().setLoginPassword(null);
		word.findViewById(R.id.saveCollection).performClick();
		assertEquals(AnchorsLoginActivity.class.getName(), shadowOf(word).getNextStartedActivity().getComponent().getClassName());
		assertFalse(word.getString(R.string.Anchors_addConfirmation).equals(shownMessage()));
		// The stored password is put back for the rest of the run.
		SettingsController.get().setLoginPassword(password);
		word.findViewById(R.id.saveCollection).performClick();
		// The dialog that follows a successful save is answered negatively.
		AppRunner.answer(false);
		ListView list = waitForList(word, 1);
		AppRunner.print("Anchors for word", word);
		assertTrue(AppRunner.texts(list).contains(text));
		// an anchor whose JSON has no text shows an empty row
		new AnchorListAdapter(word, R.layout.anchor_list_view, Arrays.asList(new Anchor(new JSONObject("{\"wordID\":1}")))).getView(0, null, list);

		// details, vote 4 stars, favourite
		list.getChildAt(0).performClick();
		// Tapping a star in the details opens the vote dialog, whose OK stays disabled until a
		// star is picked in the dialog itself.
		star(word.findViewById(R.id.zenrevioStarsRatingPresenter), 4);
		Dialog vote = ShadowDialog.getLatestDialog();
		assertFalse(vote.findViewById(R.id.okButton).isEnabled());
		star(vote.findViewById(R.id.zenrevioStarsRatingPresenter), 4);
		vote.findViewById(R.id.okButton).performClick();
		// The anchor author's login, followed by a newline, appears on screen.
		assertTrue(AppRunner.texts(word.getWindow().getDecorView()).contains("anna\n"));
		assertEquals("1", ((android.widget.TextView) word.findViewById(R.id.votesCount)).getText().toString());
		shadowOf(word).clickMenuItem(R.id.addToFavorite);
		shadowOf(Looper.getMainLooper()).idle();
		AppRunner.print("Anchor details", word);
		// The join finds the anchor only once a vote row exists for it, and its Z_ENT must read
		// 66.
		try (Cursor c = DataBase.get().getMemoEditDB().rawQuery("SELECT ZANCHOR.Z_ENT FROM ZANCHOR JOIN ZANCHORVOTE USING (ZANCHORID)", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(66, c.getInt(0));
		}
		word.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		word.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first back press leaves the details; the second, with WhereTo 1, starts
		// RememberingActivity.
		assertEquals(RememberingActivity.class.getName(), shadowOf(word).getNextStartedActivity().getComponent().getClassName());

		// newest (from the server: one vote of 4) and favourites (local) on the menu's list
		anchors.findViewById(R.id.anchorsNewest).performClick();
		Anchor newest = (Anchor) waitForList(anchors, 1).getItemAtPosition(0);
		assertEquals(View.GONE, anchors.findViewById(R.id.NoAnchorsSuggestion).getVisibility());
		assertEquals(text, newest.getValue());
		assertEquals(1, newest.getVotes());
		assertEquals(4.0, newest.getVote(), 0.001);
		anchors.findViewById(R.id.anchorsFavorites).performClick();
		assertEquals(text, ((Anchor) waitForList(anchors, 1).getItemAtPosition(0)).getValue());
		AppRunner.print("Anchors favourites", anchors);
		anchors.findViewById(R.id.anchorsInfoButton).performClick();
		Activity info = AppRunner.next(anchors);
		assertEquals("file:///android_asset/anchors_info.html", shadowOf((android.webkit.WebView) info.findViewById(R.id.web_activity_webview)).getLastLoadedUrl());
		anchors.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Going back from the screen opened from the menu returns to the main menu activity.
		assertEquals(ZenrevioActivity.class.getName(), shadowOf(anchors).getNextStartedActivity().getComponent().getClassName());

		// 26 anchors of word 1 and one of word 2: show more gives the word's second page, Newest its first
		for (int i = 0; i < 26; i++) {
			// Indices 0 to 24 go to word 1 and index 25 to word 2, so with the anchor saved
			// earlier word 1 has 26.
			AnchorsProvider.getInstance(menu).addAnchor(new Anchor(i < 25 ? 1 : 2, -1, "Anchor number " + i, new Date(), "anna", 0, 0));
		}
		AnchorsActivity more = Robolectric.buildActivity(AnchorsActivity.class, forWord).setup().get();
		ListView all = more.findViewById(R.id.anchorsList);
		// The word's list reaches 26 entries, and the one at position 25 carries the show-more
		// control.
		AppRunner.waitFor(() -> all.getCount() == 26);
		all.getAdapter().getView(25, null, all).findViewById(R.id.anchorsShowMore).performClick();
		// After show more, one row is listed apart from the footers.
		waitForList(more, 1);
		more.findViewById(R.id.anchorsNewest).performClick();
		// Newest brings the 26 entries back.
		AppRunner.waitFor(() -> all.getCount() == 26);
	}

	private static String shownMessage() {
		// String.valueOf turns a missing message into the text null rather than throwing.
		return String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Taps the child at index stars - 1, since the presenter's children are the stars in order,
	 * then idles the main looper so that posted work runs.
	 */
	private static void star(View presenter, int stars) {
		((ViewGroup) presenter).getChildAt(stars - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView waitForList(Activity activity, int rows) {
		ListView list = activity.findViewById(R.id.anchorsList);
		// Rows are counted without footers, and having more attached children than rows means the
		// rows and at least one footer have been laid out.
		AppRunner.waitFor(() -> list.getCount() - list.getFooterViewsCount() == rows && list.getChildCount() > rows);
		return list;
	}
}
