/*
 * Runs one login attempt away from the UI thread. It checks network access, asks AnchorsProvider
 * to log in with the name and hashed password, and on success saves both to settings. The outcome
 * enum is handed back through the base class's handler post to the listener, together with the
 * login and hash that were used. One constructor takes fresh credentials and hashes them; the
 * other reads stored credentials from settings.
 */
package co.zenrevio.android.anchors.login;

import android.os.Handler;

import co.zenrevio.android.components.PasswordUtilities;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;

import pl.pelroren.helpers.database.AnchorsProvider;

public class AnchorsLoginAsyncTask extends ZenrevioAsyncTask {

	private OnAnchorsLoginTaskAnswer listener;
	private String login;
	private String passwordEncrypted;

	public AnchorsLoginAsyncTask(OnAnchorsLoginTaskAnswer listener, final Handler handler, final String login, final String password) {
		super(handler);
		this.listener = listener;
		this.login = login;
		// The password is hashed here, so the task, the settings and the listener only ever see
		// the value returned by PasswordUtilities.md5.
		this.passwordEncrypted = PasswordUtilities.md5(password);
	}
	
	public AnchorsLoginAsyncTask(OnAnchorsLoginTaskAnswer listener, final Handler handler) {
		super(handler);
		this.listener = listener;
		this.login = SettingsController.get().getLoginName();
		// The stored value is the hash written by saveToSettingsLoginData, so it is used as is and
		// not hashed a second time.
		this.passwordEncrypted = SettingsController.get().getLoginPassword();
	}

	@Override
	public void postExecuteOperations(Object answer) {
		final AnchorsLoginTaskAnswer loginAnswer = (AnchorsLoginTaskAnswer) answer;
		listener.answerForLoginTask(loginAnswer, this.login, this.passwordEncrypted);
	}

	@Override
	public Object doInBackgroundOperations() {
		// The network is checked first, so the server is not contacted while offline and settings
		// stay unchanged.
		if (!AndroidNetworkUtilities.isInternet()) {
			return AnchorsLoginTaskAnswer.NO_INTERNET;
		}
		final AnchorsProvider anchorsProvider = AnchorsProvider.getInstance(ZenrevioApplication.getContext());
		if (!anchorsProvider.loginOnServerTask(this.login, this.passwordEncrypted)) {
			return AnchorsLoginTaskAnswer.ERROR_IN_LOGIN_DATA;
		}

		return successLoggedInOperationTasks();
	}

	private Object successLoggedInOperationTasks() {
		// Settings are written on the background thread before the answer reaches the listener, so
		// the listener's success path does not save anything itself.
		saveToSettingsLoginData();
		return AnchorsLoginTaskAnswer.LOGGED_IN_SUCCESFULL;
	}

	private void saveToSettingsLoginData() {
		SettingsController.get().setLoginName(this.login);
		SettingsController.get().setLoginPassword(this.passwordEncrypted);
	}

}
