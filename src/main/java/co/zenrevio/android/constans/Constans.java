/*
 * Exposes the fixed development flag, which is always false.
 */
package co.zenrevio.android.constans;

public final class Constans {
	private static final boolean isDev = false;

	public static boolean isDev() {
		return isDev;
	}

}
