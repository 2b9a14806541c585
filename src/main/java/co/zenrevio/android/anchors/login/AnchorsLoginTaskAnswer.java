/*
 * The possible outcomes of one login attempt, as returned by the background step.
 */
package co.zenrevio.android.anchors.login;

public enum AnchorsLoginTaskAnswer {
	LOGGED_IN_SUCCESFULL, NO_INTERNET, ERROR_IN_LOGIN_DATA;
}
