package co.zenrevio.android.shared.application.cards;

import android.content.ContentValues;
import android.database.Cursor;

import co.zenrevio.android.components.common.CurrentCommand;

import java.util.Calendar;
import java.util.Date;

/**
 * One row of the card status table. The constructor reads columns by position, in the same order
 * as the keys in getContentValues.
 */
public class CardStatus {
	private int pk; 
	private int ent;
	private int opt;
	private int learnScore;
	private int writeScore;
	private int wordid;
	private int putoff;
	private float learnShowTime;
	private float writeShowTime;
	private String dbCollectionName;
	private CurrentCommand lastLearnCmd;
	private CurrentCommand lastWriteCmd;
	
	public int getLearnScore() {
		return learnScore;
	}
	
	public void setLearnScore(int learnScore) {
		this.learnScore = learnScore;
	}
	public int getWriteScore() {
		return writeScore;
	}
	
	public void setWriteScore(int writeScore) {
		this.writeScore = writeScore;
	}
	public int getWordid() {
		return wordid;
	}
	
	public void setWordid(int wordid) {
		this.wordid = wordid;
	}
	
	public int getPutoff() {
		return putoff;
	}

	public void setPutoff(int putoff) {
		this.putoff = putoff;
	}
	
	public float getLearnShowTime() {
		return learnShowTime;
	}
	
	public void setLearnShowTime(float learnShowTime) {
		this.learnShowTime = learnShowTime;
	}
	public float getWriteShowTime() {
		return writeShowTime;
	}
	
	public int getPk() {
		return pk;
	}

	public Date getWriteShowDate(){
		Calendar cal = Calendar.getInstance();
		// Show times are stored as seconds in a float and converted to milliseconds, dropping any
		// fraction. For example, 1500000000.0 becomes 1500000000000 ms.
		cal.setTimeInMillis(Float.valueOf(writeShowTime).longValue()*1000);
		return cal.getTime();
	}
	
	public Date getLearnShowDate(){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Float.valueOf(learnShowTime).longValue()*1000);
		return cal.getTime();
	}
	
	public void setWriteShowTime(float writeShowTime) {
		this.writeShowTime = writeShowTime;
	}
	
	public String getDbCollectionName() {
		return dbCollectionName;
	}
	
	public void setDbCollectionName(String dbCollectionName) {
		this.dbCollectionName = dbCollectionName;
	}
	
	public CurrentCommand getLastLearnCmd() {
		return lastLearnCmd;
	}
	
	public void setLastLearnCmd(CurrentCommand lastLearnCmd) {
		this.lastLearnCmd = lastLearnCmd;
	}
	
	public CurrentCommand getLastWriteCmd() {
		return lastWriteCmd;
	}
	
	public void setLastWriteCmd(CurrentCommand lastWriteCmd) {
		this.lastWriteCmd = lastWriteCmd;
	}
	
	public void addLearnPoints(int points ){
		// The score never drops below -2. For example, 0 plus -5 gives -2, not -5.
		learnScore = Math.max(learnScore + points, -2);
	}
	
	public void addWritePoints(int points ){
		writeScore = Math.max(writeScore + points, -2);
	}
	
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("Z_PK", pk);cv.put("Z_ENT", ent);cv.put("Z_OPT", opt);
		cv.put("ZLEARN_SCORE", learnScore);
		// The write score is stored in the SPELL columns.
		cv.put("ZSPELL_SCORE",writeScore);
		cv.put("ZWORDID", wordid);
		cv.put("ZWORD_PUTOFF", putoff);
		cv.put("ZLEARN_SHOWTIME", learnShowTime);
		cv.put("ZSPELL_SHOWTIME", writeShowTime);
		cv.put("ZCOLLECTIONNAME", dbCollectionName);
		// Both commands must be set, because ordinal() is called on them. The stored value is the
		// enum position, so reordering CurrentCommand changes what existing rows mean.
		cv.put("ZSPELL_CMD", lastWriteCmd.ordinal());
		cv.put("ZLEARN_CMD", lastLearnCmd.ordinal());
		return cv;
	}
	
	public CardStatus(Cursor c){
		pk = c.getInt(0);ent = c.getInt(1);opt=c.getInt(2);
		learnScore = c.getInt(3);
		writeScore = c.getInt(4);
		wordid=c.getInt(5);
		putoff=c.getInt(6);
		learnShowTime = c.getFloat(7);
		writeShowTime = c.getFloat(8);
		dbCollectionName=c.getString(9);
		// A stored ordinal outside the CurrentCommand range throws ArrayIndexOutOfBoundsException.
		lastLearnCmd=CurrentCommand.values()[c.getInt(11)] ;
		lastWriteCmd=CurrentCommand.values()[c.getInt(10)] ;
	}
}
