/*
 * Runs a registration form whose fields unlock one after another as their contents pass
 * validation, then registers the account and logs in with the same credentials. Every text change
 * and checkbox toggle goes through checkValidityOfFields, which enables or disables controls along
 * the chain login, password, confirmation, email, checkbox. A register click validates again and
 * either shows the first failing field's message or switches to a waiting view and starts
 * AnchorsRegisterAsyncTask. That task's answer arrives in onRegisterAnswer, which on success
 * starts a login task whose answer, in answerForLoginTask, schedules the activity to close. The
 * canExit flag is cleared while waiting and blocks the back key during the network calls.
 */
package co.zenrevio.android.anchors.register;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.anchors.AnchorsTermsOfUseActivity;
import co.zenrevio.android.anchors.login.AnchorsLoginAsyncTask;
import co.zenrevio.android.anchors.login.AnchorsLoginTaskAnswer;
import co.zenrevio.android.anchors.login.OnAnchorsLoginTaskAnswer;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;

import com.google.common.base.Strings;

import org.apache.commons.validator.routines.EmailValidator;

public class AnchorsRegisterActivity extends BaseZenrevioActivity implements OnAnchorsLoginTaskAnswer, OnAnchorsRegisterTaskAnswer {
	private EditText loginField;
	private EditText emailField;
	private EditText passwordField;
	private EditText passwordConfirmField;
	private CheckBox acceptCheckbox;
	private Button registerButton;
	private TextView anchorsTermsOfUseLink;
	/**
	 * One handler is shared by the registration task, the login task and the delayed close
	 * runnable.
	 */
	private Handler handler = new Handler();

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
		return getClass();
	}

	@Override
	protected void afterCreate() {
		setContentView(R.layout.anchors_view_register);
		// Views must be looked up before the listeners and validity checks below touch them.
		prepareUiReferences();
		setOnClickListenersForButtonsAndFieldsValidationListeners();
		prepareUiRegisterFields();
		// Enables every control and then reruns the validity chain, so the form opens with only
		// what the current field contents allow; with all fields empty that leaves the login
		// field, the register button and the terms link enabled.
		switchFromWaitingView();
		setElementsLookProgrammatically();
	}

	/**
	 * Place for adjusting the look of elements programmatically.
	 **/
	private void setElementsLookProgrammatically() {
	}

	@Override
	protected void afterShow() {
	}

	@Override
	protected void beforePause() {
	}

	@Override
	protected void beforeStop() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, but it closes the activity only when canExit is true;
		// switchToRegistrationWaitingView clears it and switchFromWaitingView restores it, so back
		// does nothing while a request is running.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (canExit) {
				stopTheActivity();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Starts true so back works before any registration attempt.
	 */
	private boolean canExit=true;

	/**
	 * Sets the slide-right transition and finishes; called by the back key and by the delayed
	 * closeActivity runnable.
	 */
	private void stopTheActivity() {
		overridePendingTransition(R.animator.push_right_in,
				R.animator.push_right_out);
		finish();
	}

	/**
	 * Initial lock state in which only the login field accepts input until the validity chain
	 * unlocks the rest.
	 */
	private void prepareUiRegisterFields() {
		acceptCheckbox.setEnabled(false);
		passwordField.setEnabled(false);
		passwordConfirmField.setEnabled(false);
		emailField.setEnabled(false);
		loginField.setEnabled(true);
	}

	private void setOnClickListenersForButtonsAndFieldsValidationListeners() {
		acceptCheckbox
				.setOnCheckedChangeListener(acceptCheckboxStateChanged);
		registerButton.setOnClickListener(registerButtonEvent);
		setOnFieldsChangeListeners();
		anchorsTermsOfUseLink.setOnClickListener(registerLinkClickEvent);
	}

	private void setOnFieldsChangeListeners() {
		loginField.addTextChangedListener(watcherForLoginField);
		passwordField.addTextChangedListener(watcherForPasswordField);
		passwordConfirmField.addTextChangedListener(watcherForPasswordConfirmField);
		emailField.addTextChangedListener(watcherForEmailField);
	}

	private void prepareUiReferences() {
		loginField = (EditText) findViewById(R.id.loginField);
		passwordField = (EditText) findViewById(R.id.passwordField);
		emailField = (EditText) findViewById(R.id.emailField);
		passwordConfirmField = (EditText) findViewById(R.id.passwordConfirmField);
		acceptCheckbox = (CheckBox) findViewById(R.id.rulesAccepting);
		registerButton = (Button) findViewById(R.id.registerButton);
		anchorsTermsOfUseLink = (TextView) findViewById(R.id.register_link);
	}

	protected void startTermsOfUseActivity() {
		Intent intent = new Intent(this, AnchorsTermsOfUseActivity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.push_right_in,
				R.animator.push_right_out);
	}

	/**
	 * Runs the checks in field order, each enabling the next control when its own field passes and
	 * disabling later controls when it fails. The boolean from the last check is ignored here;
	 * only its side effect of enabling the checkbox when everything passes matters.
	 */
	protected void checkValidityOfFields() {
		checkLoginFieldValidity();
		checkPasswordFieldValidity();
		checkConfirmPasswordFieldValidity();
		checkEmailFieldValidity();
		checkCheckBoxFieldValidityWithAllOtherFields();
	}

	/**
	 * Registration proceeds only if the checkbox is checked and all four fields pass; otherwise a
	 * single toast names the first item that fails.
	 */
	protected void registerButtonClickFinalValidationWithMessage() {
		Logs.log("Registration button has been clicked");
		if (checkCheckBoxFieldValidityWithAllOtherFields() == true) {
			performRegistrationProcess();
		} else {
			showFirstErrorMessageForTheFields();
		}
	}

	private void performRegistrationProcess() {
		Logs.log("Starting registration process!");
		// Locks the form and clears canExit before the task starts, so the fields cannot be edited
		// while the request runs.
		switchToRegistrationWaitingView();
		// The task gets this activity as listener and the shared handler; its answer comes back in
		// onRegisterAnswer.
		new AnchorsRegisterAsyncTask(this, handler, loginField
				.getText().toString(), passwordField.getText().toString(),
				emailField.getText().toString()).execute();
	}

	/**
	 * Tests run in the same order as the unlock chain, so the message points at the earliest field
	 * still to fix; for example, a 3-character login reports the login error even when the email
	 * is also wrong.
	 */
	private void showFirstErrorMessageForTheFields() {
		if (isLoginFieldValid() == false) {
			showLoginErrorMessage();
		} else if (isPasswordFieldValid() == false) {
			showPasswordFieldErrorMessage();
		} else if (isPasswordConfirmFieldValid() == false) {
			showPasswordConfirmErrorMessage();
		} else if (isEmailFieldValid() == false) {
			showEmailMessageError();
		} else if (acceptCheckbox.isChecked() == false) {
			showCheckBoxMessageError();
		} else {
			showLoginErrorMessage();
		}
	}

	private void showCheckBoxMessageError() {
		Toast.makeText(this, R.string.Registration_must_accept_rules,
				Toast.LENGTH_LONG).show();
	}

	private void showEmailMessageError() {
		Toast.makeText(this, R.string.Registration_email_wrong,
				Toast.LENGTH_LONG).show();
	}

	private void showPasswordConfirmErrorMessage() {
		Toast.makeText(this, R.string.Registration_passwords_dont_match,
				Toast.LENGTH_LONG).show();
	}

	private void showPasswordFieldErrorMessage() {
		Toast.makeText(this, R.string.Registration_passwords_dont_match,
				Toast.LENGTH_LONG).show();
	}

	private void showLoginErrorMessage() {
		Toast.makeText(this, R.string.Registration_wrong_form_fill,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only when the box is checked and every field passes; an unchecked box returns
	 * false without looking at the fields.
	 */
	private boolean checkCheckBoxFieldValidityWithAllOtherFields() {
		boolean finallyClickable = false;
		if (acceptCheckbox.isChecked()) {
			Logs.log("Checkbox is checked - so will be performed validation check");
			finallyClickable = checkOtherFieldsAfterCheckBox();
		} else {
			Logs.log("disabling register button due to not checkbox checked");
		}
		return finallyClickable;
	}

	private boolean checkOtherFieldsAfterCheckBox() {
		boolean finallyClickable = true;
		if ((isEmailFieldValid() && isPasswordFieldValid()
				&& isPasswordConfirmFieldValid() && isLoginFieldValid()) == true) {
			acceptCheckbox.setEnabled(true);
			Logs.log("Activating REGISTER button as all fields seems to be good!");
		} else {
			finallyClickable = false;
		}
		return finallyClickable;
	}

	private boolean isLoginFieldValid() {
		boolean ans = false;
		if (Strings.isNullOrEmpty(loginField.getText().toString()) == false) {
			ans = checkNotEmptyLoginFieldValid();
		}
		return ans;
	}

	private boolean checkNotEmptyLoginFieldValid() {
		boolean considerLogin = false;
		// A login needs at least 4 characters: "abc" fails and "abcd" passes.
		if (loginField.getText().toString().length() > 3) {
			considerLogin = true;
		}
		return considerLogin;
	}

	/**
	 * Depends on isPasswordFieldValid, so a matching confirmation still fails while the password
	 * is shorter than 4 characters; the comparison in checkNotEmptyPasswordConfirmationField is
	 * exact and case-sensitive.
	 */
	private boolean isPasswordConfirmFieldValid() {
		boolean ans = false;
		if (isPasswordFieldValid()
				&& Strings.isNullOrEmpty(passwordConfirmField.getText()
						.toString()) == false) {
			ans = checkNotEmptyPasswordConfirmationField();
		}
		return ans;
	}

	private boolean checkNotEmptyPasswordConfirmationField() {
		boolean passwordIsValid = false;
		if (passwordField.getText().toString()
				.equals(passwordConfirmField.getText().toString()) == true) {
			passwordIsValid = true;
		}
		return passwordIsValid;
	}

	private boolean isPasswordFieldValid() {
		boolean ans = false;
		if (Strings.isNullOrEmpty((passwordField.getText().toString())) == false) {
			ans = checkNotEmptyPasswordFieldValidation();
		}
		return ans;
	}

	private boolean checkNotEmptyPasswordFieldValidation() {
		boolean considerPassword = false;
		// Same 4-character minimum as the login.
		if (passwordField.getText().toString().length() > 3) {
			considerPassword = true;
		}
		return considerPassword;
	}

	private boolean isEmailFieldValid() {
		boolean ans = false;
		if (Strings
				.isNullOrEmpty((emailField.getText().toString())) == false) {
			ans = checkNotEmptyEmailValidation();
		}
		return ans;
	}

	private boolean checkNotEmptyEmailValidation() {
		// The format check uses Apache Commons EmailValidator; empty text is already rejected in
		// isEmailFieldValid.
		boolean considerEmail = EmailValidator.getInstance().isValid(
				(emailField.getText().toString()));
		return considerEmail;
	}

	private void checkEmailFieldValidity() {
		if (isEmailFieldValid()) {
			acceptCheckbox.setEnabled(true);
		} else {
			acceptCheckbox.setEnabled(false);
		}
	}

	private void checkConfirmPasswordFieldValidity() {
		if (isPasswordConfirmFieldValid()) {
			emailField.setEnabled(true);
		} else {
			acceptCheckbox.setEnabled(false);
			emailField.setEnabled(false);
		}
	}

	private void checkPasswordFieldValidity() {
		if (isPasswordFieldValid()) {
			passwordConfirmField.setEnabled(true);
		} else {
			acceptCheckbox.setEnabled(false);
			passwordConfirmField.setEnabled(false);
			emailField.setEnabled(false);
		}
	}

	private void checkLoginFieldValidity() {
		if (isLoginFieldValid()) {
			passwordField.setEnabled(true);
		} else {
			acceptCheckbox.setEnabled(false);
			passwordField.setEnabled(false);
			passwordConfirmField.setEnabled(false);
			emailField.setEnabled(false);
			// Keeps the login field, the start of the chain, editable whenever it is invalid.
			loginField.setEnabled(true);
		}
	}

	/**
	 * Each of the four watchers reruns the whole chain on every edit, because a change to one
	 * field can lock or unlock the fields after it, as when a password edit breaks its match with
	 * the confirmation.
	 */
	private final TextWatcher watcherForLoginField = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkValidityOfFields();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	private final TextWatcher watcherForPasswordField = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkValidityOfFields();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private final TextWatcher watcherForPasswordConfirmField = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkValidityOfFields();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private final TextWatcher watcherForEmailField = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			checkValidityOfFields();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * On OK the waiting view stays up and a login task starts with the same login and password, so
	 * the user is logged in right after registering; NO_INTERNET and WRONG show a message and
	 * restore the form for another try.
	 */
	@Override
	public void onRegisterAnswer(AnchorsRegisterAnswer answer) {
		if (answer == AnchorsRegisterAnswer.OK) {
			Toast.makeText(this, R.string.register_ok, Toast.LENGTH_SHORT)
					.show();
			new AnchorsLoginAsyncTask(this, handler, loginField
					.getText().toString(), passwordField.getText().toString())
					.execute();
		} else if (answer == AnchorsRegisterAnswer.NO_INTERNET) {
			Toast.makeText(this, R.string.Registration_error_no_internet,
					Toast.LENGTH_LONG).show();
			switchFromWaitingView();
		} else if (answer == AnchorsRegisterAnswer.WRONG) {
			Toast.makeText(this, R.string.Registration_login_exists,
					Toast.LENGTH_LONG).show();
			switchFromWaitingView();
		}
	}

	private View.OnClickListener registerLinkClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startTermsOfUseActivity();
		}
	};

	private CompoundButton.OnCheckedChangeListener acceptCheckboxStateChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			checkValidityOfFields();
		}
	};

	private View.OnClickListener registerButtonEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			registerButtonClickFinalValidationWithMessage();
		}
	};

	/**
	 * Each handled login outcome closes the activity after a 600 ms delay; an answer that matches
	 * none of the branches leaves the waiting view in place.
	 */
	@Override
	public void answerForLoginTask(AnchorsLoginTaskAnswer loginAnswer,
			String login, String password) {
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
		handler.postDelayed(closeActivity, 600);
	}

	private void noInternetAnswer(String login) {
		Toast.makeText(this,
				this.getResources().getString(R.string.Login_error_no_internet),
				Toast.LENGTH_LONG).show();
		// Without a connection the typed login and password are stored in SettingsController as
		// they are, and the activity still closes.
		SettingsController.get().setLoginName(loginField.getText().toString());
		SettingsController.get().setLoginPassword(
				passwordField.getText().toString());

		handler.postDelayed(closeActivity, 600);
	}

	private void errorInLoginDataAnswer(String login) {
		wrongLoginData(login);
		handler.postDelayed(closeActivity, 600);
	}

	/**
	 * Posted with a delay by each handled login outcome.
	 */
	private Runnable closeActivity = new Runnable() {
		@Override
		public void run() {
			stopTheActivity();
		}
	};

	/**
	 * Restores the editable form at startup or after a failed attempt: it enables every control,
	 * allows back, and then lets checkValidityOfFields lock fields again according to their
	 * current contents.
	 */
	private void switchFromWaitingView() {
		findViewById(R.id.register_waiting).setVisibility(View.GONE);
		registerButton.setEnabled(true);
		acceptCheckbox.setEnabled(true);
		passwordField.setEnabled(true);
		passwordConfirmField.setEnabled(true);
		emailField.setEnabled(true);
		loginField.setEnabled(true);
		canExit = true;
		checkValidityOfFields();
		anchorsTermsOfUseLink.setEnabled(true);
	}

	/**
	 * Counterpart of switchFromWaitingView that disables every input and the terms link, blocks
	 * back and shows the waiting indicator.
	 */
	private void switchToRegistrationWaitingView() {
		registerButton.setEnabled(false);
		acceptCheckbox.setEnabled(false);
		passwordField.setEnabled(false);
		passwordConfirmField.setEnabled(false);
		emailField.setEnabled(false);
		loginField.setEnabled(false);
		canExit=false;
		findViewById(R.id.register_waiting).setVisibility(View.VISIBLE);
		anchorsTermsOfUseLink.setEnabled(false);
	}

	private void wrongLoginData(String login) {
		Toast.makeText(this,
				this.getResources().getString(R.string.Login_and_pass_dont_match),
				Toast.LENGTH_LONG).show();
		// Keeps the login in settings but sets the stored password to null.
		SettingsController.get().setLoginName(login); 
		SettingsController.get().setLoginPassword(null);
	}

	@Override
	public void notifyAboutInternetAvailablityChange() {
	}
}
