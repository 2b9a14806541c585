/*
 * Describes one collection by its database name and derives everything else from that name. From
 * it come the level code for the running Free or paid build, a display name from string resources
 * and the card count from the ZCOLLECTIONDATA table. For system collections it also yields
 * category counts read from ZWORD. The put-off collection is a shared constant recognised by its
 * fixed name. Category data stays empty until cacheAll runs; getCategorySize and
 * getCategoriesNames then read the first or second category column, chosen by the app language in
 * SettingsController.
 */
package co.zenrevio.android.shared.application.collections;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.version.Version;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.LevelsManager;

public class CollectionItem implements Serializable {
	private static final long serialVersionUID = -1823637788498258226L;
	public static final String INTENT_NAME = "CollectionItem";
	public static final String PUT_OFF_COLLECTION_NAME = "PUT_OFF_COLLECTION";
	/**
	 * Shared instance for the put-off pseudo-collection; the checks in this class recognise it by
	 * its name alone.
	 */
	public static final CollectionItem PUT_OFF_COLLECTION = new CollectionItem(PUT_OFF_COLLECTION_NAME);
	
	private String dbCollectionName;
	
	/**
	 * Maps each ZCATEGORY_1 (or ZCATEGORY_2) value to a row count; filled only by
	 * cacheCategoriesCount.
	 */
	private Map<String, Integer> categoriesSizes1 = new HashMap<String, Integer>(); // cat_name - count
	private Map<String, Integer> categoriesSizes2 = new HashMap<String, Integer>(); // cat_name - count
	
	/**
	 * Category values sorted ascending. A value can appear more than once when it pairs with
	 * several values of the other column.
	 */
	private List<String> categoriesNames1 = new LinkedList<String>();
	private List<String> categoriesNames2 = new LinkedList<String>();
	
	public CollectionItem(String dbCollectionName) {
		this.dbCollectionName = dbCollectionName;
	}
	
	/**
	 * The name sets the level. In the Free build "Level_L1" gives FREE_L1 and "Level_L2" gives
	 * FREE_L2. In other builds "Level_1" to "Level_4" give PAID_L1 to PAID_L4. Any other name, the
	 * put-off name included, gives OWN.
	 */
	public UnlockedLevelCodeEnum getLevel() {
		if ( ZenrevioApplication.getCurrentVersion() == Version.Free ) {
			return dbCollectionName.equals("Level_L1") ? UnlockedLevelCodeEnum.FREE_L1 : 
					dbCollectionName.equals("Level_L2") ? UnlockedLevelCodeEnum.FREE_L2 : UnlockedLevelCodeEnum.OWN;
		} else {
			return dbCollectionName.equals("Level_1") ? UnlockedLevelCodeEnum.PAID_L1 :
					dbCollectionName.equals("Level_2") ? UnlockedLevelCodeEnum.PAID_L2 :
					dbCollectionName.equals("Level_3") ? UnlockedLevelCodeEnum.PAID_L3 :
					dbCollectionName.equals("Level_4") ? UnlockedLevelCodeEnum.PAID_L4 : UnlockedLevelCodeEnum.OWN;
		}
	}
	
	/**
	 * Put-off uses a fixed string and OWN collections show their database name as stored. System
	 * collections look up a string resource whose name equals the database name, e.g. "Level_1".
	 */
	public String getCollectionName_1() {
		String toReturn = "";
		if ( dbCollectionName.equals(PUT_OFF_COLLECTION_NAME) ) {
			toReturn = ZenrevioApplication.getContext().getString(R.string.Collection_Put_off);
		} else if ( getLevel() == UnlockedLevelCodeEnum.OWN ) {
			toReturn = dbCollectionName;
		} else {
			int resourceId = ZenrevioApplication.getContext().getResources().getIdentifier(this.dbCollectionName, "string", ZenrevioApplication.getCurrentApplicationPackageName());
			toReturn = ZenrevioApplication.getContext().getString(resourceId);
		}
		return toReturn;
	}
	
	public String getCollectionName_2() {
		String toReturn = "";
		if ( dbCollectionName.equals(PUT_OFF_COLLECTION_NAME) ) {
			toReturn = ZenrevioApplication.getContext().getString(R.string.Collection_Put_off);
		} else if ( getLevel() == UnlockedLevelCodeEnum.OWN ) {
			toReturn = dbCollectionName;
		} else {
			int resourceId = ZenrevioApplication.getContext().getResources().getIdentifier(this.dbCollectionName, "string", ZenrevioApplication.getCurrentApplicationPackageName());
			toReturn = ZenrevioApplication.getContext().getString(resourceId);
		}
		return toReturn;
	}
	
	public boolean isPutOff() {
		return this.dbCollectionName.equals(PUT_OFF_COLLECTION_NAME);
	}
	
	/**
	 * True only for the named level collections, never for put-off or user-created ones.
	 */
	public boolean isSystem() {
		return !isPutOff() && getLevel() != UnlockedLevelCodeEnum.OWN;
	}
	
	public String getDbCollectionName() {
		return this.dbCollectionName;
	}
	
	/**
	 * Put-off cards are counted by CardHelper rather than the table; -1 is returned only if the
	 * count query gives no row.
	 */
	public int getItemsCountAtCollection() {
		int toReturn = -1;
		if ( dbCollectionName.equals(PUT_OFF_COLLECTION_NAME) ) {
			toReturn = CardHelper.get().getPutOffCardsCount();
		} else {
			Cursor countfetch = DataBase.get().getMemoEditDB().query(
			"ZCOLLECTIONDATA",
				new String[]{ "count(*)" },
				"ZCOLLECTIONNAME = ? AND ZWORD_PUTOFF = 0",
				new String[]{ this.dbCollectionName },
				null, null, null);
			
			if (countfetch.moveToFirst()) {
				toReturn = countfetch.getInt(0);
			}
			
			countfetch.close();
		}
		return toReturn;
	}
	
	public boolean isAllowed() {
		return LevelsManager.get().isLevelAllowed(getLevel());
	}
	
	/**
	 * Groups ZWORD rows of this collection's level by the pair of category columns, giving one row
	 * per pair with its count.
	 */
	private void cacheCategoriesCount() {
		long time = System.currentTimeMillis();
		SQLiteDatabase db = DataBase.get().getMemoEditDB();
		Cursor c = db.query("MemoApp2.ZWORD", new String[] { "ZCATEGORY_1", "ZCATEGORY_2", "count(*)"} , "ZLEVEL = ?", new String[] { getLevel().valueCode() }, "ZCATEGORY_1, ZCATEGORY_2", null, null);
		// Old data is cleared only when rows come back, so an empty result keeps whatever was
		// cached before.
		if (c.moveToFirst()) {
			
			this.categoriesSizes1.clear();
			this.categoriesSizes2.clear();
			
			this.categoriesNames1.clear();
			this.categoriesNames2.clear();
			
			do {
				// Rows arrive once per column pair, so a later pair with the same ZCATEGORY_1
				// replaces the stored count. For example, rows (A,X,3) then (A,Y,5) leave A mapped
				// to 5.
				this.categoriesSizes1.put(c.getString(0), c.getInt(2));
				this.categoriesSizes2.put(c.getString(1), c.getInt(2));
				
				this.categoriesNames1.add(c.getString(0));
				this.categoriesNames2.add(c.getString(1));
				
			} while (c.moveToNext());
		}
		c.close();
		
		Collections.sort(this.categoriesNames1);
		Collections.sort(this.categoriesNames2);
		
		Logs.log("Caching: " + this.dbCollectionName + " (" + (System.currentTimeMillis() - time) + ")");
	}
	
	/**
	 * Only system collections load category data; put-off and OWN collections keep empty maps.
	 */
	public void cacheAll() {
		if (isSystem()) {
			cacheCategoriesCount();
		}
	}
	
	/**
	 * A category that is unknown, or not yet cached, gives 0.
	 */
	public int getCategorySize(String cat) {
		int toReturn = 0;
		if ( SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ) {
			toReturn = this.categoriesSizes1.containsKey(cat) ? this.categoriesSizes1.get(cat) : 0;
		} else {
			toReturn = this.categoriesSizes2.containsKey(cat) ? this.categoriesSizes2.get(cat) : 0;
		}
		return toReturn;
	}
	
	public String[] getCategoriesNames() {
		return SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_1 ? this.categoriesNames1.toArray(new String[] {}) : this.categoriesNames2.toArray(new String[] {}); 
	}
	
}
