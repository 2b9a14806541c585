package co.zenrevio.android.shared.application.articles;

/** Simple "struct" for articles settings
 * Copy constructor is not needed.
 */
public class ArticleSettings {
	/**
	 * Turns article playback off for both languages, whatever the user preference.
	 */
	public static ArticleSettings FORCE_NO_BOTH = new ArticleSettings(ArticleSettingEnum.FORCE_NO, ArticleSettingEnum.FORCE_NO, false, false);
	private ArticleSettingEnum mLang1;
	private ArticleSettingEnum mLang2;
	/**
	 * The defaults playArticles passes to the stored preference lookup when the matching language
	 * setting is not forced.
	 */
	private boolean mDef1;
	private boolean mDef2;
	
	/**
	 * @return the lang1
	 */
	public ArticleSettingEnum getLang1Settings() {
		return mLang1;
	}
	/**
	 * @return the lang2
	 */
	public ArticleSettingEnum getLang2Settings() {
		return mLang2;
	}
	/**
	 * @return the def1
	 */
	public boolean getDefault1() {
		return mDef1;
	}
	/**
	 * @return the def2
	 */
	public boolean getDefault2() {
		return mDef2;
	}
	public ArticleSettings(ArticleSettingEnum lang1, ArticleSettingEnum lang2, boolean def1, boolean def2) {
		mLang1 = lang1;
		mLang2 = lang2;
		mDef1 = def1;
		mDef2 = def2;
	}
}
