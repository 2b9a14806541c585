/*
 * Holds the app's known collections in a synchronized list and works out which one is current,
 * storing that choice only as a database collection name through SettingsController.
 * getActiveCollectionItem matches the stored name against the list. When nothing matches, it calls
 * setDefaultCollection and then looks again. setDefaultCollection picks the first allowed level in
 * PRIORITY order that has a collection, or otherwise the first list entry. Lookups by level or by
 * name scan the list in order and return the first match, or null.
 */
package co.zenrevio.android.shared.application.collections;

import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.pelroren.helpers.database.LevelsManager;

public class CollectionData {
	
	private List<CollectionItem> existingCollections;
	
	/**
	 * Order tried by setDefaultCollection: the free levels first, then paid levels 1 to 4. A code
	 * is used only if LevelsManager allows it and some collection maps to it.
	 */
	private static final UnlockedLevelCodeEnum[] PRIORITY = new UnlockedLevelCodeEnum[] { UnlockedLevelCodeEnum.FREE_L1, UnlockedLevelCodeEnum.FREE_L2, UnlockedLevelCodeEnum.PAID_L1, UnlockedLevelCodeEnum.PAID_L2, UnlockedLevelCodeEnum.PAID_L3, UnlockedLevelCodeEnum.PAID_L4 };
	
	public interface OnSerializationOccurs {
		public void onSerializationOccurs(CollectionData collectionData);
	}
	
	public List<CollectionItem> getExistingCollections() {
		Logs.log("Existing collections size: " + this.existingCollections.size());
		logExistingCollectionValues();
		return this.existingCollections;
	}
	
	private void logExistingCollectionValues() {
		for (CollectionItem collectionItem : existingCollections) {
			Logs.log("CollectioExist: " + collectionItem);
		}
	}
	
	public void setDefaultCollection() {
		for(UnlockedLevelCodeEnum code : PRIORITY) {
			if (LevelsManager.get().isLevelAllowed(code)) {
				CollectionItem colItem = getCollectionByLevelId(code);
				if (colItem != null) {
					setCurrentCollection(colItem);
					return;
				}	
			}
		}
		
		// Fall back to the first existing collection
		for (CollectionItem collectionItem : existingCollections) {
			setCurrentCollection(collectionItem);
			break;
		}
	}
	
	public CollectionItem getActiveCollectionItem() {
		CollectionItem toReturn = null;
		for (CollectionItem collection : existingCollections) {
			if (collection.getDbCollectionName().equals(SettingsController.get().getCurrentCollection())) {
				return collection;
			}
		}
		
		// The recursive call ends because setDefaultCollection has just stored a name taken from
		// this non-empty list, so the next scan finds it. With an empty list the result stays
		// null.
		if (existingCollections.size() > 0) {
			setDefaultCollection();
			toReturn = getActiveCollectionItem();
		}
		    
		return toReturn;
	}
	
	public void setCurrentCollection(CollectionItem collection) {
		SettingsController.get().setCurrentCollection(collection.getDbCollectionName());
	}
	
	public CollectionItem getCollectionByLevelId(UnlockedLevelCodeEnum levelId) {
		for (CollectionItem collection : existingCollections) {
			if (collection.getLevel() == levelId) return collection;
		}
		return null;
	}
	
	public CollectionItem getCollectionByDBName(String dbCollectionName) {
		for(CollectionItem collection : existingCollections) {
			if (collection.getDbCollectionName().equals(dbCollectionName)) return collection;
		}
		return null;
	}
	
	public CollectionData() {
		this.existingCollections = Collections.synchronizedList(new LinkedList<CollectionItem>());
	}
	
	public void removeCollection(CollectionItem collection) {
		// Iterates over a copy so that removing from the live list does not disturb the loop. Only
		// the first item with an equal database name is removed.
		ArrayList<CollectionItem> temp = new ArrayList<CollectionItem>(this.existingCollections);
		for (CollectionItem collectionItem : temp) {
			if (collectionItem.getDbCollectionName().equals(collection.getDbCollectionName())) {
				existingCollections.remove(collectionItem);
				break;
			}
		}
	}
	
}
