/*
 * Enum with just two constants, Free and Full, carrying no data.
 */
package co.zenrevio.android.shared.application.version;

public enum Version {
	Free,
	Full
}
