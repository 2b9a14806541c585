/*
 * The app's two UI languages; only Lang_2 sends UI_LANG 2.
 */
package pl.pelroren.helpers.database;

public enum LanguageSupport
{
    Lang_1, Lang_2;
}
