/*
 * Carries a card's words and id together with the category and level they came from. The copying
 * constructor takes the four word fields and the id from a WordData. Parent category and level
 * start null and are set through their setters.
 */
package pl.pelroren.zenrevio.items;

import co.zenrevio.android.shared.application.cards.WordData;

public class WordDataEx extends WordData {

	private static final long serialVersionUID = -1514392823345471343L;

	private String parentCategory;
	private String parentLevel;

	public String getParentCategory() {
		return parentCategory;
	}

	public void setParentCategory(String parentCategory) {
		this.parentCategory = parentCategory;
	}

	public WordDataEx(WordData wordData) {
		this.setWord11(wordData.getWord11());
		this.setWord12(wordData.getWord12());
		this.setWord21(wordData.getWord21());
		this.setWord22(wordData.getWord22());
		this.setWordId(wordData.getWordId());
	}

	public WordDataEx() {
	}

	public String getParentLevel() {
		return parentLevel;
	}

	public void setParentLevel(String parentLevel) {
		this.parentLevel = parentLevel;
	}

}
