/*
 * Counts how far the cards of one collection have been learned, using either the remembering score
 * or the spelling score in ZCOLLECTIONDATA. Rows scoring 2 or more count as known, rows scoring
 * exactly 1 count as so-so, and the rest is totalCards minus both counts. A put-off collection
 * matches every row flagged ZWORD_PUTOFF = 1, whatever its collection name.
 */
package co.zenrevio.android.shared.application.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.zenrevio.android.shared.application.collections.CollectionItem;

public class StatisticsCalculationHelper {
	
	public static final int KNOW = 0;
	public static final int SOSO = 1;
	public static final int REST = 2;
	
	/**
	 * The column name is pasted into the SQL, so it must be a real score column such as the two
	 * the wrappers pass. Example: totalCards 20, 7 rows at 2 or more and 5 rows at 1 give {7, 5,
	 * 8}, indexed by KNOW, SOSO and REST. REST is not clamped, so it goes negative when the
	 * counted rows exceed totalCards.
	 */
	public static int[] calculateStatistics(CollectionItem collection, String column, int totalCards){
		SQLiteDatabase db = DataBase.get().getMemoEditDB();
		Cursor c;
		if(collection.isPutOff()){
			c = db.query("ZCOLLECTIONDATA", null, "ZWORD_PUTOFF = 1 and " + column + " >= 2", null, null, null, null);
		} else {
			c = db.query("ZCOLLECTIONDATA", null, "ZCOLLECTIONNAME = ? and " + column + " >= 2", new String[]{String.valueOf(collection.getDbCollectionName())}, null, null, null);
		}
		int rememberKnow = c.getCount();
		c.close();
		Cursor c2;
		if(collection.isPutOff()){
			c2 = db.query("ZCOLLECTIONDATA", null, "ZWORD_PUTOFF = 1 and " + column + " = 1", null, null, null, null);
		} else {
			c2 = db.query("ZCOLLECTIONDATA", null, "ZCOLLECTIONNAME = ? and " + column + " = 1", new String[]{String.valueOf(collection.getDbCollectionName())}, null, null, null);
		}
		int rememberSoSo = c2.getCount();
		c2.close();
		int rememberRest = totalCards - rememberKnow - rememberSoSo;
		
		return new int[]{rememberKnow,rememberSoSo,rememberRest};
	}
	
	public static int[] calculateStatisticsForRemembering(CollectionItem collection, int totalCards)
	{
		return calculateStatistics(collection, "ZLEARN_SCORE", totalCards);
	}
	
	public static int[] calculateStatisticsForWriting(CollectionItem collection, int totalCards){
		return calculateStatistics(collection, "ZSPELL_SCORE", totalCards);
	}
	
}
