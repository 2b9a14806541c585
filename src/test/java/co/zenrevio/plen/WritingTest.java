/*
 * Drives the writing lesson through Robolectric as a user would: it opens the lesson, feeds key
 * events and checks the card grades, the prompt text and the activity started afterwards. The
 * helpers type and key dispatch an event and then let the main looper settle, so each assertion
 * sees the state left by the previous key. The helpers status and upper read back a card's Writing
 * status and the shown prompt. The three tests cover a full five-card lesson ending in the report,
 * screen recreation with anchors and an early Back, and the dialogs shown when no card is due.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import co.zenrevio.android.anchors.AnchorsActivity;
import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.CardStatus;
import co.zenrevio.android.shared.application.cards.LearningType;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.writing.WritingActivity;
import pl.pelroren.zenrevio.LessonReportActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;

/** Job 4: writing practice from the main menu (the sample collection Level_L1, learn language English). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritingTest {

	/**
	 * Sends the whole string as one multi-character KeyEvent, built by the constructor that takes
	 * a time, the characters, a device id and flags. It then advances the main looper by one
	 * second and runs whatever falls due, so delayed work from checking the answer is done before
	 * the test asserts.
	 */
	private static void type(WritingActivity writing, String text) {
		writing.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * Sends only an ACTION_DOWN with no matching ACTION_UP, followed by the same one-second idle
	 * as type.
	 */
	private static void key(WritingActivity writing, int code) {
		writing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * Called anew for each assertion, so the status is read after the latest key rather than held
	 * from an earlier step.
	 */
	private static CardStatus status(int wordId) {
		return CardHelper.get(LearningType.Writing).getCardStatus(wordId);
	}

	/**
	 * The prompt the user answers; the tests expect the learn-language phrase here, such as "a
	 * house".
	 */
	private static String upper(WritingActivity writing) {
		return ((TextView) writing.findViewById(R.id.plMainWord)).getText().toString();
	}

	@Test
	public void writingLessonGradesCardsAndEndsInReport() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		WritingActivity writing = AppRunner.openFromMenu(menu, R.id.writingButton);
		// The lesson opens on word 1.
		assertEquals("a house", upper(writing));
		assertEquals(3, ((ViewGroup) writing.findViewById(R.id.mainLayer)).getChildCount());
		// Typing d, o and m one key at a time, with no Enter, is enough to grade card 1: it
		// reaches score 2 with Know.
		for (int code : new int[] { KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_M }) {
			key(writing, code);
		}
		AppRunner.print("Writing Know", writing);
		assertEquals(2, status(1).getWriteScore());
		assertEquals(CurrentCommand.Know, status(1).getLastWriteCmd());

		// Enter moves on to word 2. The wrong answer "oxy" grades it DontKnow with score -2, the
		// negative of the known case.
		key(writing, KeyEvent.KEYCODE_ENTER);
		assertEquals("a window", upper(writing));
		type(writing, "oxy");
		AppRunner.print("Writing Dont know", writing);
		assertEquals(-2, status(2).getWriteScore());
		assertEquals(CurrentCommand.DontKnow, status(2).getLastWriteCmd());

		// Cards 3 to 5 get Polish answers, each after an Enter; only card 5's command is checked
		// directly.
		for (String answer : new String[] { "stół", "chleb", "jabłko" }) {
			key(writing, KeyEvent.KEYCODE_ENTER);
			type(writing, answer);
		}
		assertEquals(CurrentCommand.Know, status(5).getLastWriteCmd());
		// Back, confirmed through the dialog, must open LessonReportActivity with the Writing
		// extra set. Its counts (5 cards, 4 known, 1 not known) match the single wrong answer
		// among the five.
		key(writing, KeyEvent.KEYCODE_BACK);
		AppRunner.answer(true);
		LessonReportActivity report = AppRunner.next(writing);
		assertTrue(report.getIntent().getBooleanExtra("Writing", false));
		AppRunner.print("Writing report", report);
		assertEquals("You went through 5 cards.", ((TextView) report.findViewById(R.id.reportWordChecked)).getText().toString());
		assertEquals("4", ((TextView) report.findViewById(R.id.reportKnownNumber)).getText().toString());
		assertEquals("1", ((TextView) report.findViewById(R.id.reportDontKnowNumber)).getText().toString());
	}

	/**
	 * After a rotation the prompt is still the learn-language word, not the answer (the retained
	 * state is already dropped when onResume reads it); a second turn keeps the lesson's count; the
	 * anchors open for the card; Back before five cards goes to the menu.
	 */
	@Test
	public void rotationAnchorsAndEarlyBack() throws Exception {
		AppRunner.openMainMenu();
		// Built directly rather than through the menu, so the controller can recreate the same
		// activity.
		ActivityController<WritingActivity> controller = Robolectric.buildActivity(WritingActivity.class).setup();
		// The partial answer "do" is left in place, so the recreated screen must still show the
		// prompt rather than the answer.
		type(controller.get(), "do");
		WritingActivity writing = controller.recreate().get();
		assertEquals("a house", upper(writing));
		// Completing card 1 and recreating a second time must keep the lesson's total at 1.
		type(writing, "dom");
		writing = controller.recreate().get();
		// the lesson's count goes on in the recreated screen
		assertEquals(1, CardHelper.get(LearningType.Writing).getLessonReportData().getTotalCount());

		// The extras default to 0 when missing, so an absent WhereTo or wordID fails the checks
		// for 2.
		writing.findViewById(R.id.addAnchorButton).performClick();
		Intent anchors = shadowOf(writing).getNextStartedActivity();
		assertEquals(AnchorsActivity.class.getName(), anchors.getComponent().getClassName());
		assertEquals(2, anchors.getIntExtra("WhereTo", 0));
		assertEquals(2, anchors.getIntExtra("wordID", 0));

		// With fewer than five cards done, a confirmed Back leads to the main menu instead of the
		// report.
		key(writing, KeyEvent.KEYCODE_BACK);
		AppRunner.answer(true);
		assertEquals(ZenrevioActivity.class.getName(), shadowOf(writing).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no card due: the interval dialog, or the complete one when every card is learned; OK goes to the menu. */
	@Test
	public void noDueCardShowsDialogThenMenu() throws Exception {
		AppRunner.openMainMenu();
		// Now in seconds plus 3600, so the show time lies one hour ahead.
		long later = System.currentTimeMillis() / 1000 + 3600;
		// Every card gets command 0 and the future show time, so none is due and the interval
		// dialog appears when the activity is set up.
		DataBase.get().getMemoEditDB().execSQL("UPDATE ZCOLLECTIONDATA SET ZSPELL_CMD = 0, ZSPELL_SHOWTIME = ?", new Object[] { later });
		WritingActivity writing = Robolectric.buildActivity(WritingActivity.class).setup().get();
		String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("You have learned all due cards of Free level. Come back on"));

		// Setting every card's score to 2 on top of that turns the dialog into the "completed"
		// message.
		DataBase.get().getMemoEditDB().execSQL("UPDATE ZCOLLECTIONDATA SET ZSPELL_SCORE = 2");
		writing = Robolectric.buildActivity(WritingActivity.class).setup().get();
		message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		assertEquals("Congratulations! You have completed the collection Free level.", message);
		// Answering the dialog with AppRunner.answer(false) must start the main menu.
		AppRunner.answer(false);
		assertEquals(ZenrevioActivity.class.getName(), shadowOf(writing).getNextStartedActivity().getComponent().getClassName());
	}
}
