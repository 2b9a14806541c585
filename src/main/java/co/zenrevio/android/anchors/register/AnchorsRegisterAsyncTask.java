/*
 * Turns a registration attempt into one of three answers: NO_INTERNET when AndroidNetworkUtilities
 * reports no connection, OK or WRONG from the boolean that AnchorsProvider.registerOnServer
 * returns, and WRONG for any exception. doInBackgroundOperations produces the answer as an Object,
 * and postExecuteOperations casts it back and passes it to the listener.
 */
package co.zenrevio.android.anchors.register;

import android.os.Handler;

import co.zenrevio.android.anchors.login.ZenrevioAsyncTask;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;

import pl.pelroren.helpers.database.AnchorsProvider;

/**
 *
 * Sends registration credentials to the server and passes the answer to the
 * listener; answers NO_INTERNET when there is no connection.
 *
 */

public class AnchorsRegisterAsyncTask extends ZenrevioAsyncTask {

	private OnAnchorsRegisterTaskAnswer listener;
	private String login;
	private String password;
	private String email;

	public AnchorsRegisterAsyncTask(OnAnchorsRegisterTaskAnswer listener,
			Handler handler, String login, String password, String email) {
		super(handler);
		this.listener = listener;
		this.login = login;
		this.password = password;
		this.email = email;
	}

	@Override
	public void postExecuteOperations(Object answer) {
		AnchorsRegisterAnswer registerAnswer = (AnchorsRegisterAnswer) answer;
		listener.onRegisterAnswer(registerAnswer);
	}

	@Override
	public Object doInBackgroundOperations() {
		return (AndroidNetworkUtilities.isInternet() == false) ? AnchorsRegisterAnswer.NO_INTERNET
				: checkAtServer();
	}

	/**
	 * Any exception is turned into WRONG, so the listener cannot tell a server refusal from a
	 * failure.
	 */
	private Object checkAtServer() {
		Object ans = null;
		try {
			ans = performRegistration();
		} catch (Exception e) {
			ans = AnchorsRegisterAnswer.WRONG;
		}
		return ans;
	}

	private Object performRegistration() throws Exception {
		// The provider takes login, email, password in that order, which differs from the
		// constructor's order.
		return (AnchorsProvider.getInstance(ZenrevioApplication.getContext())
				.registerOnServer(this.login, this.email, this.password)) ? (AnchorsRegisterAnswer.OK)
				: (AnchorsRegisterAnswer.WRONG);
	}
}
