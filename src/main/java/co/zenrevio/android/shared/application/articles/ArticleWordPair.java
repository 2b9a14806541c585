/*
 * Holds four encrypted article ids for one word, two for the word sides and two for phrases. Each
 * is decoded only on its first get; the int is then cached and the ciphertext dropped. Every
 * getter resolves the id through ArticleManager.get().getArticle, so an empty or non-numeric value
 * ends as a lookup of NO_ARTICLE, normally null.
 */
package co.zenrevio.android.shared.application.articles;

import co.zenrevio.android.shared.application.database.CryptoModule;
import co.zenrevio.android.shared.application.utilities.Arrays;

public class ArticleWordPair {
    /**
     * Kept apart from NO_ARTICLE (-1), so a value that decoded to no article is not decoded again.
     */
    private static final int NO_DECODED = -2;

    private byte[] art1;
    private byte[] art2;
    private byte[] ph1;
    private byte[] ph2;

    private int article1 = NO_DECODED;
    private int article2 = NO_DECODED;
    private int articlePh1 = NO_DECODED;
    private int articlePh2 = NO_DECODED;

    private CryptoModule crypto;

    public ArticleWordPair(CryptoModule crypto, byte[] article1, byte[] article2, byte[] articlePh1, byte[] articlePh2) {
        // Trim each value to a whole number of 16-byte cipher blocks
        art1 = Arrays.copyOf(article1, (article1.length / 16) * 16);

        art2 = Arrays.copyOf(article2, (article2.length / 16) * 16);

        ph1 = Arrays.copyOf(articlePh1, (articlePh1.length / 16) * 16);
        
        ph2 = Arrays.copyOf(articlePh2, (articlePh2.length / 16) * 16);

        this.crypto = crypto;
    }

    public Article getArticle1() {
        if (article1 == NO_DECODED) {
            article1 = getIntFromString(art1);
            // The cached id guards any further decode, so the ciphertext is released here.
            art1 = null;
        }
        return ArticleManager.get().getArticle(article1);
    }

    public Article getArticle2() {
        if (article2 == NO_DECODED) {
            article2 = getIntFromString(art2);
            art2 = null;
        }
        return ArticleManager.get().getArticle(article2);
    }

    public Article getArticlePhrase1() {
        if (articlePh1 == NO_DECODED) {
            articlePh1 = getIntFromString(ph1);
            ph1 = null;
        }
        return ArticleManager.get().getArticle(articlePh1);
    }

    public Article getArticlePhrase2() {
        if (articlePh2 == NO_DECODED) {
            articlePh2 = getIntFromString(ph2);
            ph2 = null;
        }
        return ArticleManager.get().getArticle(articlePh2);
    }

    /**
     * Null or empty input and non-numeric plaintext both give NO_ARTICLE; a plaintext of "12"
     * gives 12. Only NumberFormatException is caught here.
     */
    private int getIntFromString(byte[] encrypted) {
        int result = ArticleManager.NO_ARTICLE;

        if (encrypted != null && encrypted.length != 0) {
            try {
                String data = crypto.getDecryptedData(encrypted);
                result = Integer.parseInt(data);
            }
            catch (NumberFormatException e) {
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Printing decodes all four values and triggers ArticleManager.get().
        return "ArticleWordPair(" + getArticle1() + ", " + getArticle2() + ", " + getArticlePhrase1() + ", " + getArticlePhrase2() + ")";
    }
}
