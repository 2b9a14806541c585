/*
 * Drives a Remembering lesson from the main menu and checks what each card panel shows and what
 * each rating writes into that card's ZCOLLECTIONDATA row. The helpers tap panels with a raw touch
 * and then drain the main looper, read a row back with its show time turned into minutes from now,
 * and move every pending show time earlier to imitate waiting. The first test rates cards, puts
 * one off and ends in the lesson report. The second schedules the first ten words two days ahead,
 * so the lesson opens on word 11 and then reports that no due cards are left.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.zenrevio.android.anchors.ActivityModel;
import co.zenrevio.android.anchors.AnchorsActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.database.DataBase;
import pl.pelroren.zenrevio.LessonReportActivity;
import pl.pelroren.zenrevio.RememberingActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;

/** Job 3: a Remembering lesson on the sample Level_L1 collection, started from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RememberingLessonTest {

	/**
	 * Only an ACTION_DOWN at (5, 5) is dispatched, with no ACTION_UP. Idling the main looper
	 * afterwards runs whatever the panel posted, so callers can read the screen straight away.
	 */
	private static void tap(RememberingActivity lesson, int panel) {
		long t = SystemClock.uptimeMillis();
		lesson.findViewById(panel).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Panel text as AppRunner.texts collects it; the asserts expect each line to end in a newline,
	 * e.g. "a house\n".
	 */
	private static String shown(RememberingActivity lesson, int panel) {
		return AppRunner.texts(lesson.findViewById(panel));
	}

	/** Opens the translation and rates the card; returns once the next card is on screen. */
	private static void rate(RememberingActivity lesson, int button) {
		tap(lesson, R.id.lowerWordPanel);
		lesson.findViewById(button).performClick();
		// Waiting until the pressed button is hidden lets callers read the row and the next word
		// directly after rate returns.
		AppRunner.waitFor(() -> lesson.findViewById(button).getVisibility() != View.VISIBLE);
	}

	/** The card's ZCOLLECTIONDATA row: score, minutes until it is shown again, command, put-off. */
	private static String row(int wordId) {
		// The cursor is closed by try-with-resources. An unknown word id gives an empty cursor,
		// and the getters below then throw.
		try (Cursor c = DataBase.get().getMemoEditDB().rawQuery("SELECT ZLEARN_SCORE, ZLEARN_SHOWTIME, ZLEARN_CMD,"
				+ " ZWORD_PUTOFF FROM ZCOLLECTIONDATA WHERE ZWORDID = ?", new String[] { String.valueOf(wordId) })) {
			c.moveToFirst();
			// The arithmetic treats ZLEARN_SHOWTIME as seconds since the epoch and turns the gap
			// into whole minutes. A card due 60 s from now gives 1; one due a week ahead gives 7 *
			// 24 * 60 = 10080.
			long in = Math.round((c.getDouble(1) - System.currentTimeMillis() / 1000.0) / 60);
			// For example "-2 1 2 0": score -2, shown again in 1 minute, command 2, not put off.
			return c.getInt(0) + " " + in + " " + c.getInt(2) + " " + c.getInt(3);
		}
	}

	private static String message() {
		// Reads the message view of the newest dialog Robolectric has recorded, so a dialog must
		// have been shown first.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void passTime(int seconds) {
		// Rows with a show time of 0 or less are left alone. After passTime(600), a card due in 5
		// minutes is 5 minutes overdue.
		DataBase.get().getMemoEditDB().execSQL("UPDATE ZCOLLECTIONDATA SET ZLEARN_SHOWTIME = ZLEARN_SHOWTIME - ? "
				+ "WHERE ZLEARN_SHOWTIME > 0", new Object[] { seconds });
	}

	@Test
	public void lessonRatesCardsPutsOneOffAndEndsInReport() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		RememberingActivity lesson = AppRunner.openFromMenu(menu, R.id.rememberButton);
		assertEquals("a house\n", shown(lesson, R.id.upperWordPanel));
		assertTrue(AppRunner.texts(lesson.getWindow().getDecorView()).contains("Collection : Free level\n"));
		// One tap on the upper panel and two on the lower leave both panels showing the word with
		// its example sentence.
		tap(lesson, R.id.upperWordPanel);
		tap(lesson, R.id.lowerWordPanel);
		tap(lesson, R.id.lowerWordPanel);
		assertTrue(shown(lesson, R.id.upperWordPanel).startsWith("a house\nThis is my house.\n"));
		assertEquals("dom\nTo jest mój dom.\n", shown(lesson, R.id.lowerWordPanel));
		// the sounds played leave no decrypted file behind
		assertEquals(0, lesson.getCacheDir().list((dir, name) -> name.startsWith("speech_")).length);
		AppRunner.print("Remembering card", lesson);
		// The landscape qualifier is handed to onConfigurationChanged on the same activity, so the
		// open translation must still be there once the lower panel has been laid out again (its
		// width > 0).
		RuntimeEnvironment.setQualifiers("+land");
		lesson.onConfigurationChanged(lesson.getResources().getConfiguration());
		AppRunner.waitFor(() -> lesson.findViewById(R.id.lowerWordPanel).getWidth() > 0);
		assertEquals("dom\nTo jest mój dom.\n", shown(lesson, R.id.lowerWordPanel));
		AppRunner.print("Remembering card land", lesson);

		// score, show in (minutes), command (Know 0, NotSure 1, DontKnow 2), put off
		rate(lesson, R.id.remembering_dontKnowButton);
		// Don't know on a new card: score -2, due again in one minute.
		assertEquals("-2 1 2 0", row(1));
		assertEquals("a window\n", shown(lesson, R.id.upperWordPanel));
		rate(lesson, R.id.remembering_KnowButton);
		// Know on a new card: score 1, due again in a week.
		assertEquals("1 10080 0 0", row(2));
		rate(lesson, R.id.remembering_notSureButton);
		// Not sure: score 0, due again in 5 minutes.
		assertEquals("0 5 1 0", row(3));
		assertEquals("bread\n", shown(lesson, R.id.upperWordPanel));
		// the screen off and on again: the lesson goes on (its report counts all 6 cards)
		Instrumentation screen = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pause and resume through Instrumentation, as a screen switch would. The final report
		// still counts all six ratings, so the lesson keeps its progress.
		screen.callActivityOnPause(lesson);
		screen.callActivityOnResume(lesson);
		// Ten minutes later, word 1 (due in 1 minute) and word 3 (due in 5) are overdue, while
		// word 2 is still a week away.
		passTime(600);
		rate(lesson, R.id.remembering_KnowButton);
		// due cards come before the unseen ones, the lowest word first
		assertEquals("a house\n", shown(lesson, R.id.upperWordPanel));

		// Put off asks for confirmation, which is answered Yes. The wait ends once another card
		// replaces "a house".
		shadowOf(lesson).clickMenuItem(R.id.putoff);
		AppRunner.answer(true);
		AppRunner.waitFor(() -> !"a house\n".equals(shown(lesson, R.id.upperWordPanel)));
		// Word 1 keeps its Don't know score and command and gets the put-off flag. Its show time
		// is now 9 minutes in the past: 1 minute ahead minus the 10 minutes passed.
		assertEquals("-2 -9 2 1", row(1));
		assertEquals("a table\n", shown(lesson, R.id.upperWordPanel));
		rate(lesson, R.id.remembering_KnowButton);
		// Word 3, rated again, now has the same Know values as word 2.
		assertEquals("1 10080 0 0", row(3));
		assertEquals("an apple\n", shown(lesson, R.id.upperWordPanel));
		rate(lesson, R.id.remembering_dontKnowButton);

		// Back in a lesson asks whether to end it; Yes opens the report.
		lesson.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to end the lesson?", message());
		AppRunner.answer(true);
		LessonReportActivity report = AppRunner.next(lesson);
		AppRunner.print("Lesson report", report);
		// The six ratings were Know 3, Not sure 1 and Don't know 2. The percentages are rounded
		// shares of 6: 3/6 = 50%, 1/6 ≈ 16.7 gives 17%, 2/6 ≈ 33.3 gives 33%.
		assertEquals("Lesson report\nYou went through 6 cards.\n50%\n17%\n33%\nAll cards\n6\nI know\n3\nNot sure\n1\n"
				+ "I don't know\n2\n", AppRunner.texts(report.getWindow().getDecorView()));
		report.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppRunner.next(report) instanceof ZenrevioActivity);
	}

	@Test
	public void anchorsForTheCardAndEndOfCollection() throws Exception {
		AppRunner.openMainMenu();
		// Current time in seconds, cut to the whole minute (millis / 60000 * 60), plus two days (2
		// * 86400 s).
		long later = System.currentTimeMillis() / 60000 * 60 + 2 * 86400;
		// Words 1 to 10 get a Know score and are spaced one minute apart after that time (ZWORDID
		// * 60 s). None of them is due, so the lesson opens on word 11.
		DataBase.get().getMemoEditDB().execSQL("UPDATE ZCOLLECTIONDATA SET ZLEARN_SCORE = 1, ZLEARN_CMD = 0, "
				+ "ZLEARN_SHOWTIME = ? + ZWORDID * 60 WHERE ZWORDID < 11", new Object[] { later });
		RememberingActivity lesson = Robolectric.buildActivity(RememberingActivity.class).setup().get();
		assertEquals("a bird\n", shown(lesson, R.id.upperWordPanel));
		// The anchor button opens AnchorsActivity for the shown word and finishes the lesson.
		lesson.findViewById(R.id.addAnchorButton).performClick();
		Intent anchors = shadowOf(lesson).getNextStartedActivity();
		assertEquals(AnchorsActivity.class.getName(), anchors.getComponent().getClassName());
		assertEquals(ActivityModel.ShowAnchorsForWord, anchors.getSerializableExtra("anchorsViewModel"));
		assertEquals(11, anchors.getIntExtra("wordID", 0));
		assertEquals(1, anchors.getIntExtra("WhereTo", 0));
		assertTrue(lesson.isFinishing());

		// A new lesson opens on word 11 again. Rating it Know leaves no due card, so a dialog
		// names the earliest coming show time.
		RememberingActivity last = Robolectric.buildActivity(RememberingActivity.class).setup().get();
		tap(last, R.id.lowerWordPanel);
		last.findViewById(R.id.remembering_KnowButton).performClick();
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// The earliest time is word 1's, later + 60 s. It is turned into milliseconds and
		// formatted in the default time zone, as the dialog shows it.
		String date = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date((later + 60) * 1000));
		assertEquals("You have learned all due cards of Free level. Come back on " + date + ".", message());
		// No on that dialog leads back to the main menu.
		AppRunner.answer(false);
		assertTrue(AppRunner.next(last) instanceof ZenrevioActivity);
	}
}
