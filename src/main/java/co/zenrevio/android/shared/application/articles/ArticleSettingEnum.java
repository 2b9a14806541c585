/*
 * Per-language article mode: two forced choices, or USER deferring to stored preference.
 */
package co.zenrevio.android.shared.application.articles;

public enum ArticleSettingEnum {
	FORCE_YES,
	FORCE_NO,
	USER
}
