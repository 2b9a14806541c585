/*
 * Gates app start behind a Google Play license check before the shared start screen opens.
 * onCreate reads the device's ANDROID_ID, builds a LicenseChecker backed by a ServerManagedPolicy
 * tied to this package and device, and starts the check at once. The answer arrives later in the
 * inner callback. An allowed license or an application error launches the start activity and
 * finishes this one, while a refusal shows the purchase dialog. mChecker is set in onCreate, which
 * must run before onDestroy can release it.
 */
package pl.pelroren.zenrevio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.base.BaseZenrevioStartActivity;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseCheck extends BaseZenrevioActivity {

	// ************************************************************************
	// Values
	// ************************************************************************

	private static final String BASE64_PUBLIC_KEY = ZenrevioApplication.getPublisherId();

	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0

	};

	/**
	 * Both are created once in onCreate and reused for every checkAccess call.
	 */
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	// ************************************************************************
	// Methods
	// ************************************************************************

	/**
	 * Performing license check
	 */
	private void doCheck() {
		// The call is asynchronous: the result arrives later through one of the callback's three
		// methods, not as a return value.
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Sets up the license checker and starts the check
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ANDROID_ID, together with the package name, makes the policy's stored data specific to
		// this device.
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT,
						ZenrevioApplication.getCurrentApplicationPackageName(),
						deviceId)), BASE64_PUBLIC_KEY);
		doCheck();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same non-cancelable dialog, and dontAllow asks for id 0. Because the
		// dialog can't be dismissed, the user leaves only through Buy, which opens the store
		// listing, or Exit; both finish this activity.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.Licence_DialogTitle).setCancelable(false)
				.setMessage(R.string.Licence_DialogMessage)
				.setPositiveButton(R.string.Licence_BuyApp,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://market.android.com/details?id="
												+ ZenrevioApplication
														.getCurrentApplicationPackageName()));
								startActivity(marketIntent);
								finish();

							}
						})
				.setNegativeButton(R.string.Licence_Exit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				}).create();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the checker's connection to the licensing service once the activity is torn
		// down.
		mChecker.onDestroy();
	}

	/**
	 * Starts the main activity when the license is allowed or cannot be
	 * checked, shows the purchase dialog otherwise.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		/**
		 * The reason code is ignored, so any allowed response goes straight to the start screen.
		 */
		public void allow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			startMainActivity();
		}

		public void dontAllow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}

			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}

			showDialog(0);

		}

		/**
		 * An error during the check is treated like an allowed license, so the user still reaches
		 * the start screen.
		 */
		@Override
		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			startMainActivity();
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, BaseZenrevioStartActivity.class);
		startActivity(intent);

		// Finishing removes the license screen from the back stack, so Back from the start screen
		// does not return here.
		this.finish();
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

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
	protected void beforeStop() {

	}

	@Override
	protected void beforePause() {

	}

	@Override
	protected void afterShow() {

	}

	@Override
	protected void afterCreate() {

	}

	@Override
	public void notifyAboutInternetAvailablityChange() {

	}
}
