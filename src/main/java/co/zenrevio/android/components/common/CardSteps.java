/*
 * Five step constants, two per language plus JUMP, with no behavior.
 */
package co.zenrevio.android.components.common;

public enum CardSteps
{
	LANG_1_STEP_1, LANG_1_STEP_2, LANG_2_STEP_1, LANG_2_STEP_2, JUMP;
}
