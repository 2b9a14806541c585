/*
 * Runs the anchors login screen. On creation it looks up its views, wires the buttons and checks
 * settings: if both a name and a stored password exist, it starts an automatic login, and if only
 * a name exists, it just fills in the name. A manual login reads the fields, blocks the UI,
 * validates the input and starts an AnchorsLoginAsyncTask. The task reports back through
 * answerForLoginTask, which shows a toast, updates settings and then either closes the screen
 * after a short delay or unblocks the UI. The canExit flag, set by the block and unblock steps,
 * stops back from closing the screen while a request is running.
 */
package co.zenrevio.android.anchors.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.zenrevio.android.anchors.AnchorsInformationsActivity;
import co.zenrevio.android.anchors.register.AnchorsRegisterActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;

public class AnchorsLoginActivity extends BaseZenrevioActivity implements OnAnchorsLoginTaskAnswer {

	private Button registerButton, loginButton;
	private EditText loginField, passwordField;
	private ImageButton infoButton;
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the activity. It is shared with each login task and also used for the delayed close.
	 */
	private Handler handler = new Handler();

	/**
	 * This flag is false only between blockUiForLoginProcess and unblockUiLoginFields.
	 */
	private boolean canExit = true;

	private OnClickListener loginButtonOnClickEvent = new OnClickListener() {

		@Override
		public void onClick(final View arg0) {
			performLoginOperationsAfterButtonClick();
		}
	};

	private OnClickListener registerButtonOnClickEvent = new OnClickListener() {

		@Override
		public void onClick(final View arg0) {
			startRegisterActivity();
		}
	};

	private OnClickListener infoButtonOnClickEvent = new OnClickListener() {

		@Override
		public void onClick(final View v) {

			startInfoActivity();
		}
	};
	/**
	 * This runs 600 ms after a successful answer. It re-enables the views and finishes the screen.
	 */
	private Runnable loggedInSuccessAction = new Runnable() {

		@Override
		public void run() {
			successLoggedInActionInActivity();
		}
	};

	@Override
	public BaseZenrevioActivity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Class<? extends BaseZenrevioActivity> getActivityClass() {
		return this.getClass();
	}

	@Override
	protected void afterShow() {
	}

	@Override
	protected void afterCreate() {
		// The order matters here. View references must exist before listeners are set and before
		// unblockUiLoginFields touches each view. The settings check comes last because it may
		// block the UI again.
		setContentView(R.layout.anchors_view_login);
		prepareUiReferences();
		setOnClickListenersForButtons();
		unblockUiLoginFields();
		checkLoginSettingsAndPrepareFieldsOrTheLogin();
	}

	private void checkLoginSettingsAndPrepareFieldsOrTheLogin() {
		// Both values stored leads to an automatic login. A name alone, as left by a failed or
		// offline attempt that cleared the password, only fills in the field. Neither value leads
		// to nothing.
		if (SettingsController.get().getLoginName() != null && SettingsController.get().getLoginPassword() != null) {
			tryToPerformLoginFromData();
			// This runs right after the task is started, not after it finishes, so the field shows
			// the stored name while the progress view is up.
			fillOnlyLoginPrepareInSettingsWithoutPassword();
		} else if (SettingsController.get().getLoginName() != null) {
			fillOnlyLoginPrepareInSettingsWithoutPassword();
		}
	}

	private void fillOnlyLoginPrepareInSettingsWithoutPassword() {
		loginField.setText(SettingsController.get().getLoginName());
	}

	private void tryToPerformLoginFromData() {
		blockUiForLoginProcess();
		makeLoginTryDependedOnSettingsValues();

	}

	private void makeLoginTryDependedOnSettingsValues() {
		// The two-argument constructor takes the name and the already hashed password from
		// settings.
		new AnchorsLoginAsyncTask(this, handler).execute();
	}

	@Override
	protected void beforePause() {
	}

	@Override
	protected void beforeStop() {
	}

	private void prepareUiReferences() {
		registerButton = (Button) findViewById(R.id.registerButton);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginField = (EditText) findViewById(R.id.loginField);
		passwordField = (EditText) findViewById(R.id.passwordField);
		infoButton = (ImageButton) findViewById(R.id.anchorsInfoButton);
	}

	private void setOnClickListenersForButtons() {
		loginButton.setOnClickListener(loginButtonOnClickEvent);
		registerButton.setOnClickListener(registerButtonOnClickEvent);
		infoButton.setOnClickListener(infoButtonOnClickEvent);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While blocked, back is still reported as handled but the screen stays open.
			if (canExit) {
				stopTheActivity();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void notifyAboutInternetAvailablityChange() {

	}

	protected void successLoggedInActionInActivity() {
		unblockUiLoginFields();
		stopTheActivity();

	}

	protected void startInfoActivity() {
		Intent infoIntent = new Intent(this, AnchorsInformationsActivity.class);
		startActivity(infoIntent);
		this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	protected void startRegisterActivity() {
		Intent registerIntent = new Intent(this, AnchorsRegisterActivity.class);
		startActivity(registerIntent);
		this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	protected void performLoginOperationsAfterButtonClick() {
		String login = loginField.getText().toString();
		String password = passwordField.getText().toString();
		// The UI is blocked before validation. If validation fails,
		// performLoginValidationErrorOnFields unblocks it again.
		blockUiForLoginProcess();
		makeLoginTryDependedOnFieldsValid(login, password);
	}

	private void blockUiForLoginProcess() {
		loginButton.setEnabled(false);
		registerButton.setEnabled(false);
		loginField.setEnabled(false);
		passwordField.setEnabled(false);
		infoButton.setEnabled(false);
		canExit = false;
		switchToProgressView();
	}

	private void switchToProgressView() {
		RelativeLayout waitingView = (RelativeLayout) findViewById(R.id.login_waiting);

		waitingView.setVisibility(View.VISIBLE);
	}

	private void unblockUiLoginFields() {
		loginButton.setEnabled(true);
		registerButton.setEnabled(true);
		loginField.setEnabled(true);
		passwordField.setEnabled(true);
		infoButton.setEnabled(true);
		canExit = true;
		removeProgressView();
	}

	private void removeProgressView() {
		RelativeLayout waitingView = (RelativeLayout) findViewById(R.id.login_waiting);

		waitingView.setVisibility(View.GONE);
	}

	/**
	 * A validation failure arrives as IllegalArgumentException. Its message is shown and logged,
	 * and no task is started.
	 */
	private void makeLoginTryDependedOnFieldsValid(final String login, final String password) {
		try {
			checkLoginValidConditions(login, password);
			performLoginOperation(login, password);
		} catch (IllegalArgumentException wrongLoginCondition) {
			performLoginValidationErrorOnFields(wrongLoginCondition);
		}
	}

	private void performLoginOperation(final String login, final String password) {
		new AnchorsLoginAsyncTask(this, handler, login, password).execute();
	}

	private void performLoginValidationErrorOnFields(final IllegalArgumentException wrongLoginCondition) {
		unblockUiLoginFields();
		performErrorMessage(wrongLoginCondition);
		Logs.error(wrongLoginCondition);
	}

	private void performErrorMessage(final IllegalArgumentException wrongLoginCondition) {
		Toast.makeText(this, wrongLoginCondition.getMessage(), Toast.LENGTH_SHORT).show();
	}

	private void checkLoginValidConditions(final String login, final String password) throws IllegalArgumentException {
		checkIfFieldsHaveGoodLength(login, password);
	}

	private void checkIfFieldsHaveGoodLength(final String login, final String password) throws IllegalArgumentException {
		// The only check is that both fields are non-empty. For example, login "a" with password
		// "" throws, while a password of a single space passes.
		if (login.length() < 1 || password.length() < 1) {
			throw new IllegalArgumentException(getString(R.string.Registration_wrong_form_fill));
		}
	}

	private void stopTheActivity() {
		this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
		finish();
	}

	private void wrongLoginData(final String login) {
		Toast.makeText(this, getResources().getString(R.string.Login_and_pass_dont_match), Toast.LENGTH_LONG).show();
		SettingsController.get().setLoginName(login);
		// The name is kept but the password is cleared, so the next launch fills in the name
		// without attempting an automatic login.
		SettingsController.get().setLoginPassword(null);
	}

	@Override
	public void answerForLoginTask(final AnchorsLoginTaskAnswer loginAnswer, final String login, final String passwordEncrypted) {
		if (loginAnswer == AnchorsLoginTaskAnswer.LOGGED_IN_SUCCESFULL) {
			successLoggedInAnswer();
		} else if (loginAnswer == AnchorsLoginTaskAnswer.NO_INTERNET) {
			noInternetAnswer(login);
		} else if (loginAnswer == AnchorsLoginTaskAnswer.ERROR_IN_LOGIN_DATA) {
			errorInLoginDataAnswer(login);
		}
	}

	private void successLoggedInAnswer() {
		Toast.makeText(this, R.string.login_ok, Toast.LENGTH_SHORT).show();
		// The UI stays blocked and back is ignored until the delayed close runs.
		handler.postDelayed(loggedInSuccessAction, 600);
	}

	private void noInternetAnswer(final String login) {
		Toast.makeText(this, getResources().getString(R.string.Login_error_no_internet), Toast.LENGTH_LONG).show();
		// Settings are updated the same way as for wrong credentials: the name is kept and the
		// stored password is cleared.
		SettingsController.get().setLoginName(login);
		SettingsController.get().setLoginPassword(null);
		unblockUiLoginFields();
	}

	private void errorInLoginDataAnswer(final String login) {
		wrongLoginData(login);
		unblockUiLoginFields();
	}
}
