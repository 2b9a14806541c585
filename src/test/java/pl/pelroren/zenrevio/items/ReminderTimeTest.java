/*
 * Checks that Utils.getAtDayHourAndMinute, fed a reminder's stored day, gives the next matching
 * weekday at the given hour and minute. The result must have zero seconds and milliseconds, fall
 * strictly after now and be at most seven days ahead.
 */
package pl.pelroren.zenrevio.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import co.zenrevio.android.shared.application.reminders.RemainderItemClass;

/** The moment a reminder's alarm is set for: Utils.getAtDayHourAndMinute with the reminder's stored day. */
public class ReminderTimeTest {

	/**
	 * Works on a clone, so the caller's now is left unchanged.
	 */
	private static Calendar weekFrom(Calendar now) {
		Calendar week = (Calendar) now.clone();
		week.add(Calendar.DAY_OF_MONTH, 7);
		return week;
	}

	@Test
	public void eachListDayIsScheduledForItsNextWeekdayWithinAWeek() {
		// the list's days 1..7 run Monday..Sunday; the alarm takes the stored Calendar day
		int[] weekdays = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
				Calendar.SATURDAY, Calendar.SUNDAY };
		for (int day = 1; day <= 7; day++) {
			Calendar now = Calendar.getInstance();
			// The list day goes through RemainderItemClass.getDayNumber first; for example, day 1
			// must come out as Calendar.MONDAY.
			Calendar at = Utils.getAtDayHourAndMinute(new RemainderItemClass(day).getDayNumber(), 6, 45);
			assertEquals(weekdays[day - 1], at.get(Calendar.DAY_OF_WEEK));
			assertEquals("6:45:0.0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":"
					+ at.get(Calendar.SECOND) + "." + at.get(Calendar.MILLISECOND));
			// The upper bound is inclusive: a result exactly one week ahead still passes.
			assertTrue(at.after(now) && !at.after(weekFrom(now)));
		}
	}

	@Test
	public void aTimeAlreadyReachedTodayGoesToNextWeek() {
		// The current hour and minute have already begun, so the result must fall on the same
		// weekday one week later.
		Calendar now = Calendar.getInstance();
		Calendar at = Utils.getAtDayHourAndMinute(now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE));
		Calendar week = weekFrom(now);
		// Year times 1000 plus day of year packs both into one number, so a single assertEquals
		// compares the calendar day even across a year boundary.
		assertEquals(week.get(Calendar.YEAR) * 1000 + week.get(Calendar.DAY_OF_YEAR),
				at.get(Calendar.YEAR) * 1000 + at.get(Calendar.DAY_OF_YEAR));
	}
}
