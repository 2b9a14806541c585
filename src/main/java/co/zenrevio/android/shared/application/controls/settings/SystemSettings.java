/*
 * Opens one private SharedPreferences file when built from a Context, then returns that store for
 * reads and a new Editor on each getEditor call.
 */
package co.zenrevio.android.shared.application.controls.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemSettings {

	private static final String SETTINGS_NAME = "zenrevio_settings";

	private SharedPreferences settings;

	public SystemSettings(Context ctx) {
		settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getEditor() {
		return settings.edit();
	}

	public SharedPreferences getSettings() {
		return settings;
	}

}
