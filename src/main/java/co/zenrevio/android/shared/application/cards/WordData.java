/*
 * Serializable word card holding two pairs of strings, its word id and an attached CardStatus.
 * Articles are not stored on the object: every call to a with-article method asks ArticleManager
 * for the pair belonging to the current wordId and puts the article text in front of the word when
 * there is one. toString shows only the first pair.
 */
package co.zenrevio.android.shared.application.cards;

import android.text.Html;
import android.text.Spanned;

import co.zenrevio.android.shared.application.articles.Article;
import co.zenrevio.android.shared.application.articles.ArticleManager;
import co.zenrevio.android.shared.application.articles.ArticleWordPair;

import java.io.Serializable;

public class WordData implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 6485096041488434288L;

    private String word11;
    private String word12;
    private String word21;
    private String word22;
    private boolean selected;

    private int wordId;
    
    private CardStatus _cardStatus;
        
   
	public CardStatus getCardStatus() {
		return _cardStatus;
	}

	public void setCardStatus(CardStatus _cardStatus) {
		this._cardStatus = _cardStatus;
	}
    
    @Override
    public String toString(){
    	 return word11 + " - " + word12;
    }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Spanned getWord11WithArticle() {

		Article art = getArticleWordPair().getArticle1();

		if (art == null) {
			// Html.fromHtml parses the word itself as HTML, so any markup in the word is
			// interpreted rather than shown.
			return Html.fromHtml(word11);
		} else {
			// For article "der" and word "Hund" this renders "der" in blue, then a space, then
			// "Hund".
			return Html.fromHtml("<font color=\"#007EFF\">" + art.getArticleText() + "</font> " + word11);
		}
	}

	public Spanned getWord12WithArticle() {

		Article art = getArticleWordPair().getArticle2();

		if (art == null) {
			return Html.fromHtml(word12);
		} else {
			return Html.fromHtml("<font color=\"#007EFF\">" + art.getArticleText() + "</font> " + word12);
		}
	}
	
	public Spanned getWord21WithArticle() {

		Article art = getArticleWordPair().getArticlePhrase1();

		if (art == null) {
			return Html.fromHtml(word21);
		} else {
			// Phrase articles are joined with a space but, unlike the single-word variants, get no
			// color.
			return Html.fromHtml(art.getArticleText() + " " + word21);
		}
	}
	
	public Spanned getWord22WithArticle() {

		Article art = getArticleWordPair().getArticlePhrase2();

		if (art == null) {
			return Html.fromHtml(word22);
		} else {
			return Html.fromHtml(art.getArticleText() + " " + word22);
		}
	}

	public String getStrWord11WithArticle() {

		Article art = getArticleWordPair().getArticle1();

		if (art == null) {
			return word11;
		} else {
			// Plain-text version of the above: article, a space, then the word, with no markup.
			return art.getArticleText() + " " + word11;
		}
	}

	public String getStrWord12WithArticle() {

		Article art = getArticleWordPair().getArticle2();

		if (art == null) {
			return word12;
		} else {
			return art.getArticleText() + " " + word12;
		}
	}

	public String getWord11() {
		return word11;
	}

	public void setWord11(String word11) {
		this.word11 = word11;
	}

	public String getWord12() {
		return word12;
	}

	public void setWord12(String word12) {
		this.word12 = word12;
	}

	public String getWord21() {
		return word21;
	}

	public void setWord21(String word21) {
		this.word21 = word21;
	}

	public String getWord22() {
		return word22;
	}

	public void setWord22(String word22) {
		this.word22 = word22;
	}

	public int getWordId() {
		return wordId;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}
	
	public ArticleWordPair getArticleWordPair()
	{
		// Looked up again on every call, so setWordId must be called first; otherwise the default
		// id 0 is used.
		return ArticleManager.get().getArticleWordPair(wordId);
	}
}
