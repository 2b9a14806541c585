package co.zenrevio.android.anchors.register;

/**
 * Enum for answers for registration task.
 *
 */
public enum AnchorsRegisterAnswer {
	/**
	 * NO_INTERNET: no connection before sending. WRONG: the server refused or the call threw.
	 */
	NO_INTERNET, WRONG, OK
}
