/*
 * Loads every article and every word's article links from the database once, when the singleton is
 * first fetched through get(). Article text and speech are decrypted eagerly, and speech is
 * written to cache files. Word links stay encrypted inside ArticleWordPair until asked for, and
 * then call back into get().getArticle to resolve them. playArticles is a separate static check
 * that combines the per-language ArticleSettings with the user's stored preference.
 */
package co.zenrevio.android.shared.application.articles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.CryptoModule;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.database.tables.ART_ZWORD;
import co.zenrevio.android.shared.application.database.tables.ZARTICLE;
import co.zenrevio.android.shared.application.utilities.Arrays;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import pl.pelroren.helpers.database.LanguageSupport;

public class ArticleManager {
    /**
     * Result when an addition is empty or does not parse as a number; getArticle returns null for
     * it unless some row has id -1.
     */
    public static final int NO_ARTICLE = -1;
    
    private static ArticleManager INSTANCE;
    /**
     * Shared pair returned for words without additions; its four empty arrays decode to
     * NO_ARTICLE.
     */
    public static ArticleWordPair EMPTY_WP;
    
    private Map<Integer, Article> articles = new HashMap<Integer, Article>();  
    private Map<Integer, ArticleWordPair> articleWordPairs = new HashMap<Integer, ArticleWordPair>();
    
    private SQLiteDatabase db;
    /**
     * One cipher is used for text and speech and is handed to every ArticleWordPair. With ECB and
     * no padding, input must be a whole number of 16-byte blocks, hence the trimming before each
     * decrypt.
     */
    private CryptoModule crypto = new CryptoModule("AES/ECB/NoPadding");
    
    /**
     * The first call runs all database loading on the calling thread, under the class lock.
     */
    public static ArticleManager get() {
        synchronized(ArticleManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new ArticleManager();
            }
        }
        return INSTANCE;
    }
    
    private ArticleManager() {
        if (EMPTY_WP == null)
            EMPTY_WP = new ArticleWordPair(crypto, new byte[0], new byte[0], new byte[0], new byte[0]);
        
        // The database must be set before both loads, since each of them queries it.
        db = DataBase.get().getMemoAddDB();
        loadArticles();
        loadArticlesWordPairs();
    }
    
    /** Check if articles should be played
     */
    public static boolean playArticles() {
    	ArticleSettings art = ZenrevioApplication.getArticleSettings();
    	LanguageSupport langS = SettingsController.get().getLearnLanguage();
    	boolean play = true;
    	
		// Lang_1 uses the first-language settings and any other language uses the second.
		// FORCE_YES and FORCE_NO win outright, while USER asks SettingsController with the stored
		// default for that language.
		if (langS == LanguageSupport.Lang_1) {
			if (art.getLang1Settings() == ArticleSettingEnum.FORCE_YES)
				play = true;
			else if (art.getLang1Settings() == ArticleSettingEnum.FORCE_NO)
				play = false;
			else
				play = SettingsController.get().getPlayArt(art.getDefault1());
		}
		else {
			if (art.getLang2Settings() == ArticleSettingEnum.FORCE_YES)
				play = true;
			else if (art.getLang2Settings() == ArticleSettingEnum.FORCE_NO)
				play = false;
			else
				play = SettingsController.get().getPlayArt(art.getDefault2());
		}		
		return play;		
    }
    
    /**
     * Writes the decrypted speech of the cursor's current row to the cache as ARTICLE-<id>.m4a, so
     * id 7 gives ARTICLE-7.m4a. A missing, empty or undecryptable blob deletes any earlier file
     * and still returns the path, so the File may not exist. Exceptions are swallowed.
     */
    private File createArticleMP3(Cursor cursor) {
        File path = new File(ZenrevioApplication.getContext().getCacheDir(), "ARTICLE-" + cursor.getInt(ZARTICLE.IDX_ID) + ".m4a");
        try {
            byte[] bytes = cursor.getBlob(ZARTICLE.IDX_SPEECH);
            if (bytes == null || bytes.length <= 0) {
                path.delete();
                return path;
            }
            else {            
            	// Trim to a whole number of 16-byte cipher blocks
                bytes = Arrays.copyOf(bytes, (bytes.length / 16) * 16);    
                // A 37-byte blob is now 32 bytes, with its trailing 5 bytes dropped.
                bytes = crypto.getDecryptedBytesArray(bytes);
                if (bytes== null || bytes.length <= 0) {
                    path.delete();
                    return path;
                }
                else {
                    // Overwrites any file left from an earlier load of the same id.
                    FileOutputStream fos = new FileOutputStream(path);
                    fos.write(bytes);
                    fos.close();
                }
            }
        } 
        catch (Exception e) {
        }
        // The file is marked for deletion at VM exit, whether or not anything was written.
        path.deleteOnExit();
        return path;
    }

    private void loadArticles() {
        // Reads all ZARTICLE rows without a filter; a duplicate id replaces the earlier Article in
        // the map.
        Cursor c = db.query("ZARTICLE", ZARTICLE.PROJECTION, null, null, null, null, null);
        
        if (c.moveToFirst()) {
            do {
                byte[] bytes = c.getBlob(ZARTICLE.IDX_TEXT);
                
                // Trim to a whole number of 16-byte cipher blocks
                bytes = Arrays.copyOf(bytes, (bytes.length / 16) * 16);
                
                Article article = new Article(c.getInt(ZARTICLE.IDX_ID),
                                              crypto.getDecryptedData(bytes),
                                              createArticleMP3(c));
                articles.put(article.getIdentifier(), article);
            } while (c.moveToNext()); 
        }
        c.close();
    }

    private void loadArticlesWordPairs() {
        // hex() of a NULL or empty blob has length 0, so only words with at least one non-empty
        // addition are loaded. All other words later get EMPTY_WP.
        Cursor c = db.query("ZWORD",
                ART_ZWORD.PROJECTION,
                  "length(hex(ZFIRSTADDITION)) > 0 or "
                + "length(hex(ZFIRSTPHASEADDITION)) > 0 or "
                + "length(hex(ZSECONDADDITION)) > 0 or "
                + "length(hex(ZSECONDPHASEADDITION)) > 0", null, null, null, null);
        
        if (c.moveToFirst()) {
            do {
                int wordid = c.getInt(ART_ZWORD.IDX_WORDID);
                // Column 0 is the word id and columns 1 to 4 are the four additions. They stay
                // encrypted until first asked for; a NULL one is passed as empty, meaning none.
                ArticleWordPair awp = new ArticleWordPair(crypto, 
                        							c.isNull(ART_ZWORD.IDX_FIRSTADD) ? new byte[0] : c.getBlob(ART_ZWORD.IDX_FIRSTADD),
                        							c.isNull(ART_ZWORD.IDX_SECONDADD) ? new byte[0] : c.getBlob(ART_ZWORD.IDX_SECONDADD),
                        							c.isNull(ART_ZWORD.IDX_FIRSTPHADD) ? new byte[0] : c.getBlob(ART_ZWORD.IDX_FIRSTPHADD),
                        							c.isNull(ART_ZWORD.IDX_SECONDPHADD) ? new byte[0] : c.getBlob(ART_ZWORD.IDX_SECONDPHADD));
                // Keyed by word id; if a word id repeats, the last row wins.
                articleWordPairs.put(wordid, awp);
            } while (c.moveToNext()); 
        }
        c.close();
    }
    
    public Article getArticle(int identifier) {
        // Returns null for unknown ids, including NO_ARTICLE.
        return (articles.containsKey(identifier)) ? articles.get(identifier) : null;
    }
    
    public ArticleWordPair getArticleWordPair(int wordid) {
        // Never null, because unknown word ids get the shared EMPTY_WP.
        return (articleWordPairs.containsKey(wordid)) ? articleWordPairs.get(wordid) : EMPTY_WP;
    }
}
