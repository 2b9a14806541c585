/*
 * Holds one weekday's reminder: a day number, hour, minute and an enabled flag. The day uses the
 * calendar numbering (Sunday 1 to Saturday 7) that ReminderService compares with
 * Calendar.DAY_OF_WEEK. Two helpers convert between that numbering and a local one where 1 is
 * Monday and 7 is Sunday. An item is read from a cursor row by position and written back as
 * ContentValues under the same four fields.
 */
package co.zenrevio.android.shared.application.reminders;

import android.content.ContentValues;
import android.database.Cursor;

public class RemainderItemClass  {
	private int dayNumber;
	private int hour;
	private int minute;
	private boolean enabled;
	
	
	/**
	 * Columns are read by position: 0 day, 1 hour, 2 minute, 3 enabled. The flag is true only when
	 * the text is "true" in any letter case, so null or any other text gives false.
	 */
	public RemainderItemClass ( Cursor c) {
		dayNumber = c.getInt(0);
		hour = c.getInt(1);
		minute = c.getInt(2);
		enabled = Boolean.valueOf(c.getString(3));
	}
	
	
	/**
	 * Matches only an enabled item whose three values all match; day must be in calendar
	 * numbering, not the converted one.
	 */
	public boolean isHitted(int day, int hour,int minute ) {
		if (enabled) {
			if (day==dayNumber && hour==this.hour && minute ==this.minute) {
				
				return true;
			} else {
		
				return false;
			}
		} else {
			return false;
		}
	}
	
	

	public RemainderItemClass (int dayNumber,int hour,int minute, boolean enabled) {
		this.dayNumber= dayNumber;
		this.hour= hour;
		this.minute=minute;
		this.enabled=enabled;
	}
	public int getDayNumber() {
		return dayNumber;
	}
	/**
	 * Converts the calendar day number to the local numbering where 1 means Monday and 7 Sunday.
	 */
	public int getConvertedDay() {
	
		// Example: Sunday (1) gives 0, which wraps to 7; Monday (2) gives 1.
		int toRet = dayNumber-1;
		if (toRet < 1) {
			toRet = 7;
		} 
		return toRet;
	}
	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * As calendar numerates days from 1 to 7 so i need this method to convert
	 * @param day from 1 to 7 where 1 should mean Monday and 7 Sunday
	 */
	private int convertToCalendarDay(int day ) {
	
		// Example: Sunday (7) gives 8, which wraps to 1; Monday (1) gives 2.
		int toRet = day+1;
		if (toRet > 7) {
			toRet = 1;
		} 
		return toRet;
	}
	/**
	 * Takes the local day number; hour and minute stay 0 and enabled stays false.
	 */
	public RemainderItemClass(int dayNumber) {
		super();
		this.dayNumber = convertToCalendarDay(dayNumber);
	
	}
	
	public RemainderItemClass() {
	}
	
	public ContentValues toContentValues () {
		ContentValues vals = new ContentValues();
		vals.put("day", dayNumber);
		vals.put("hour", hour);
		vals.put("minute", minute);
		// Stored as "true" or "false" so the cursor constructor can parse it back with
		// Boolean.valueOf.
		vals.put("enabled", String.valueOf(enabled));
		return vals;
	}
	
	

}
