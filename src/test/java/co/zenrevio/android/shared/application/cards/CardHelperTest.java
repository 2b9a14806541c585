/*
 * Robolectric tests of CardHelper's Remembering ratings and its choice of the next card, checked
 * against the ZCOLLECTIONDATA rows of the MemoEdit database. Each test hosts the app first, then
 * rates cards or rewrites rows with SQL, and reads back the score, the show time in epoch seconds
 * and the command columns.
 */
package co.zenrevio.android.shared.application.cards;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.plen.AppRunner;

/** CardHelper's Remembering rules on the sample Level_L1 collection in MemoEdit. */
@RunWith(RobolectricTestRunner.class)
public class CardHelperTest {

	private CardHelper cards;
	private SQLiteDatabase db;

	@Before
	public void open() throws Exception {
		AppRunner.host();
		cards = CardHelper.get();
		db = DataBase.get().getMemoEditDB();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Rates the card as stored now; checks its row: score, show time in minutes from now, command. */
	private void rate(int wordId, Consumer<CardStatus> rating, int score, int minutes, int command) {
		rating.accept(cards.getCardStatus(wordId));
		try (Cursor c = db.rawQuery("SELECT ZLEARN_SCORE, ZLEARN_SHOWTIME, ZLEARN_CMD, ZSPELL_SCORE, ZSPELL_SHOWTIME, ZSPELL_CMD"
				+ " FROM ZCOLLECTIONDATA WHERE ZWORDID = ?", new String[] { String.valueOf(wordId) })) {
			c.moveToFirst();
			assertEquals(score, c.getInt(0));
			// A 2 second tolerance covers the time between the rating and this read.
			assertEquals(now() + minutes * 60, c.getDouble(1), 2);
			assertEquals(command, c.getInt(2));
			// Remembering ratings must not touch the writing score, show time or command, which
			// stay 0, 0 and 3.
			assertEquals("writing's columns stay", "0 0 3", c.getInt(3) + " " + c.getInt(4) + " " + c.getInt(5));
		}
	}

	@Test
	public void ratingsSetScoreShowTimeAndCommand() {
		// commands: Know 0, NotSure 1, DontKnow 2
		rate(1, cards::markedAsNotSureForRemembering, 0, 5, 1);
		rate(1, cards::markedAsDontKnowWordForRemembering, -2, 1, 2);
		// From Don't know at -2 with one minute, Know raises the score to -1 with fifteen minutes,
		// and a second Know raises it to 0 with a week.
		rate(1, cards::markedAsKnowWordForRemembering, -1, 15, 0);
		rate(1, cards::markedAsKnowWordForRemembering, 0, 7 * 24 * 60, 0);
		rate(1, cards::markedAsNotSureForRemembering, -1, 5, 1);
		rate(1, cards::markedAsDontKnowWordForRemembering, -2, 1, 2);
		rate(1, cards::markedAsNotSureForRemembering, -2, 5, 1);
		// All seven ratings count in the lesson report.
		assertEquals(7, cards.getLessonReportData().getTotalCount());
	}

	@Test
	public void dueCardsComeFirstByWordThenUnseenOnesLeavingPutOffAndLearnedOut() {
		String set = "UPDATE ZCOLLECTIONDATA SET ZLEARN_CMD = ?, ZLEARN_SCORE = ?, ZLEARN_SHOWTIME = ?, ZWORD_PUTOFF = ? WHERE ZWORDID = ?";
		// Word 1 is due but put off, word 3 is due with score 2 and Know, and word 5 is not due
		// yet. Words 2 and 4 are due, so the expected order [2, 4, 6, 7] puts due cards by word id
		// rather than by how long they waited (word 4 waited longer), followed by unseen ones.
		db.execSQL(set, new Object[] { 2, -2, now() - 50, 1, 1 });
		db.execSQL(set, new Object[] { 1, 0, now() - 100, 0, 2 });
		db.execSQL(set, new Object[] { 0, 2, now() - 10, 0, 3 });
		db.execSQL(set, new Object[] { 1, 0, now() - 200, 0, 4 });
		db.execSQL(set, new Object[] { 0, 1, now() + 1000, 0, 5 });
		cards.clearLastCardId();
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			WordData card = cards.getNextCardData();
			shown.add(card.getWordId());
			// Each card shown is marked Don't know, which moves it a minute ahead, so it is not
			// due again within this loop.
			cards.markedAsDontKnowWordForRemembering(card.getCardStatus());
		}
		assertEquals("[2, 4, 6, 7]", shown.toString());
	}
}
