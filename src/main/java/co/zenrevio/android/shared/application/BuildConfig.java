package co.zenrevio.android.shared.application;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
