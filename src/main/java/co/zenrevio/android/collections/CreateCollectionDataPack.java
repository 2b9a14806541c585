/*
 * Holds one shared selection of levels, categories and card ids for building a collection, reached
 * through getInstance. Search picks go into a nested map of level code to category to card ids;
 * whole levels, categories and single cards go into three lists whose sizes sum to dataCount.
 * clearData empties all four, so callers clear before refilling.
 */
package co.zenrevio.android.collections;

import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CreateCollectionDataPack {
	private static volatile CreateCollectionDataPack instance = null;

	// Pobranie wspolnej instancji danych
	public static CreateCollectionDataPack getInstance() {
		// Double-checked locking: volatile makes the built instance visible to other threads, and
		// the second check inside the lock stops two threads that both passed the first from
		// building two instances.
		if (instance == null) {
			synchronized (CreateCollectionDataPack.class) {
				if (instance == null) {
					instance = new CreateCollectionDataPack();
				}
			}
		}
		return instance;
	}

	// Czyszczenie ddanych ze struktury
	public void clearData() {
		searchData.clear();
		fullCategories.clear();
		onlyCardData.clear();
		fullLevels.clear();
		Logs.log("Dane wyczyszczone !!");
	}

	// Struktura typow danych dla wyszukiwania
	private HashMap<String, HashMap<String, List<Integer>>> searchData = new HashMap<String, HashMap<String, List<Integer>>>();
	// Struktura pojedynczych leveli dla wyszukiwania

	private List<UnlockedLevelCodeEnum> fullLevels = new ArrayList<UnlockedLevelCodeEnum>();

	private List<BasicNameValuePair> fullCategories = new ArrayList<BasicNameValuePair>();

	private List<Integer> onlyCardData = new ArrayList<Integer>();

	// Dane wyszukiwania
	public HashMap<String, HashMap<String, List<Integer>>> getSearchData() {
		return searchData;
	}

	// Dodawanie danych
	public void addLevel(String levelCode) {
		if (!searchData.containsKey(levelCode)) {
			searchData.put(levelCode, new HashMap<String, List<Integer>>());
		}
	}

	public void addCategory(String levelCode, String category) {
		addLevel(levelCode);
		if (!searchData.get(levelCode).containsKey(category)) {
			searchData.get(levelCode).put(category, new ArrayList<Integer>());
		}
	}

	/**
	 * Creates any missing level and category entries first, so get never returns null here; the
	 * same id added twice is stored twice.
	 */
	public void addCardId(String levelCode, String category, int cardID) {
		addCategory(levelCode, category);
		searchData.get(levelCode).get(category).add(cardID);
	}

	public int dataCount() {
		// searchData is not counted, so picks held only there leave the count at zero.
		return fullLevels.size() + fullCategories.size() + onlyCardData.size();
	}

	public List<UnlockedLevelCodeEnum> getFullLevels() {
		return fullLevels;
	}

	public void setFullLevels(List<UnlockedLevelCodeEnum> level) {
		// Keeps the caller's list itself, so a later clearData empties that list too.
		this.fullLevels = level;
	}

	public List<BasicNameValuePair> getFullCategories() {
		return fullCategories;
	}

	// zapiasywanie lista rekordow dla wybranych typow oraz category
	public List<Integer> getOnlyCardData() {
		return onlyCardData;
	}

	public void setOnlyCardData(List<Integer> onlyCardData) {
		this.onlyCardData = onlyCardData;
	}
}
