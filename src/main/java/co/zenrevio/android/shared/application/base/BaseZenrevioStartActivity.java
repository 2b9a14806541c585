/*
 * Runs the start screen. It starts the billing service and, on the first run of a paid
 * non-development build, asks the Android licensing library whether this install is licensed. It
 * then loads the app's main singletons on a background task and shows a promo panel in the device
 * language. On first run the user next picks one of two interface languages through confirm
 * dialogs, and a full build with no unlocked levels also shows a one-time level picker. Every path
 * that moves on ends in goToMainActivity, and the first-run flag in SettingsController is the
 * shared state that steers most branches.
 */
package co.zenrevio.android.shared.application.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.articles.ArticleManager;
import co.zenrevio.android.shared.application.base.upgrades.UpgradeManager;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;
import co.zenrevio.android.shared.application.version.Version;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.List;
import java.util.Locale;

import pl.pelroren.billinghelper.BillingHelper;
import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.helpers.database.ZenrevioDialogsHelper;
import pl.pelroren.helpers.database.Speequer;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.items.Utils;
import pl.pelroren.zenrevio.service.BillingService;

import zenrevio.statics.LanguageStatics;

public abstract class BaseZenrevioStartActivity extends BaseZenrevioActivity {

	/**
	 * Ids for the managed dialogs built in onCreateDialog; the licence-refusal dialog uses id 0
	 * rather than a named constant.
	 */
	private final int CONFIRM_DIALOG_UI_2 = 666;
	private final int CONFIRM_DIALOG_UI_1 = 999;
	final int CONFIRM_DIALOG = 6969;

	/**
	 * Public key the LicenseChecker uses to verify signed licensing responses; it is read once,
	 * when the class is initialised.
	 */
	private static final String BASE64_PUBLIC_KEY = ZenrevioApplication.getPublisherId();

	// Salt for the license obfuscator (placeholder values).
	private static final byte[] SALT = new byte[] { (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
	        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
	public static long NONCE = 665180560999L;

	/**
	 * Main-thread handler created in onCreate; resolveItems posts through it, so onCreate must
	 * create it before any licensing callback reaches resolveItems.
	 */
	private Handler handler;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Built only on a first run; on later starts it stays null and doCheck is never reached.
	 */
	private LicenseChecker mChecker;
	/**
	 * Level picked on the thanks screen; the CONFIRM_DIALOG yes button reads this field at click
	 * time, because showDialog creates a managed dialog once per id and reuses it, so a value
	 * captured at creation could be stale.
	 */
	UnlockedLevelCodeEnum choosenLevel;
	ProgressDialog dialog;

	/**
	 * Only an explicit refusal blocks the user: allowed and library-error results both continue to
	 * resolveItems, while dontAllow shows the licence dialog with id 0.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should allow user access.
			resolveItems();
		}

		@Override
		public void dontAllow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Not licensed: offer to buy the app or exit.
			showDialog(0);
		}

		@Override
		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Licensing library error: continue loading anyway.
			resolveItems();
		}
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the asynchronous licence query, and the answer arrives later in
	 * mLicenseCheckerCallback. mChecker must already be built, which onCreate does only on first
	 * run, just before calling this.
	 */
	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	protected PowerManager.WakeLock mWakeLock;

	private void loadAd() {
		// Reads the device locale from system resources, not this app's, so a language chosen
		// through setAppLanguage does not change which promo texts appear. Only the language part
		// is compared: a device set to de_AT yields "de" and gets the German strings, and any
		// unlisted language falls back to English.
		String lang = Resources.getSystem().getConfiguration().locale.getLanguage().toLowerCase();
		if (lang.equals("pl")) {
			((TextView) findViewById(R.id.zenrevio30msg1)).setText(R.string.admsg1pl);
			((TextView) findViewById(R.id.zenrevio30msg2)).setText(R.string.admsg2pl);
			((TextView) findViewById(R.id.zenrevio30msg3)).setText(R.string.admsg3pl);
			((TextView) findViewById(R.id.zenrevio30msg4)).setText(R.string.admsg4pl);
		} else if (lang.equals("de")) {
			((TextView) findViewById(R.id.zenrevio30msg1)).setText(R.string.admsg1de);
			((TextView) findViewById(R.id.zenrevio30msg2)).setText(R.string.admsg2de);
			((TextView) findViewById(R.id.zenrevio30msg3)).setText(R.string.admsg3de);
			((TextView) findViewById(R.id.zenrevio30msg4)).setText(R.string.admsg4de);
		} else if (lang.equals("fr")) {
			((TextView) findViewById(R.id.zenrevio30msg1)).setText(R.string.admsg1fr);
			((TextView) findViewById(R.id.zenrevio30msg2)).setText(R.string.admsg2fr);
			((TextView) findViewById(R.id.zenrevio30msg3)).setText(R.string.admsg3fr);
			((TextView) findViewById(R.id.zenrevio30msg4)).setText(R.string.admsg4fr);
		} else if (lang.equals("es")) {
			((TextView) findViewById(R.id.zenrevio30msg1)).setText(R.string.admsg1es);
			((TextView) findViewById(R.id.zenrevio30msg2)).setText(R.string.admsg2es);
			((TextView) findViewById(R.id.zenrevio30msg3)).setText(R.string.admsg3es);
			((TextView) findViewById(R.id.zenrevio30msg4)).setText(R.string.admsg4es);
		} else {
			((TextView) findViewById(R.id.zenrevio30msg1)).setText(R.string.admsg1en);
			((TextView) findViewById(R.id.zenrevio30msg2)).setText(R.string.admsg2en);
			((TextView) findViewById(R.id.zenrevio30msg3)).setText(R.string.admsg3en);
			((TextView) findViewById(R.id.zenrevio30msg4)).setText(R.string.admsg4en);
		}
	}

	/**
	 * Opens the store page of the free package; the View parameter gives it the shape of a layout
	 * onClick handler. The start screen is not finished here.
	 */
	public void downloadForFree(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.zenrevio")));
	}

	public void askLater(View v) {
		// On first run the language picker replaces the promo, and showMenu is reached later from
		// its confirm dialogs; otherwise the flag is cleared and showMenu goes straight to the
		// main activity.
		if (SettingsController.get().isFirstRun()) {
			setContentView(R.layout.splash_form);
			getItems();
		} else {
			SettingsController.get().setNotFirstRun();
			showMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The billing service runs for the life of this screen and is stopped in onDestroy.
		startService(new Intent(BaseZenrevioStartActivity.this, BillingService.class));
		setContentView(R.layout.splash_load_form);
		handler = new Handler();

		// The licence check happens only on first run; later starts go straight to loading.
		if (SettingsController.get().isFirstRun()) {
			String ANDROID_ID = Settings.Secure.getString(BaseZenrevioStartActivity.this
			        .getContentResolver(), Settings.Secure.ANDROID_ID);

			mLicenseCheckerCallback = new MyLicenseCheckerCallback();

			// Construct the LicenseChecker with a policy.
			mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, ZenrevioApplication
			        .getCurrentApplicationPackageName(), ANDROID_ID)), BASE64_PUBLIC_KEY);
			Logs.log(ZenrevioApplication.getCurrentApplicationPackageName() + " " + BASE64_PUBLIC_KEY);

			// Development builds and the free version skip the check and load at once; only a paid
			// release build asks the licensing server.
			if (ZenrevioApplication.isDev() || ZenrevioApplication.getCurrentVersion() == Version.Free) {
				resolveItems();
			} else
				doCheck();
		} else {
			resolveItems();
		}
	}

	/**
	 * Called from the CONFIRM_DIALOG yes button. It unlocks the one level stored in choosenLevel,
	 * clears the first-run flag so the picker is not offered again, and then leaves for the main
	 * activity.
	 */
	public void unlockLevelAtFirstRunOfThePaidApplication() {
		LevelsManager.get().unlockLevelAfterFirstRun(choosenLevel);
		SettingsController.get().setNotFirstRun();
		goToMainActivity();
	}

	private void tryToUnlockLevelsFromMarket() {
		// The market restore runs only with a connection and billing support; otherwise it is
		// skipped without notice.
		if (AndroidNetworkUtilities.isInternet()) {
			if (BillingHelper.isBillingSupported()) {
				unlockLevelsProcess();
			}
		}
	}

	private void unlockLevelsProcess() {
		LevelsManager.get().restoreLevelsFromMarket();
	}

	private void resolveItems() {
		// The 500 ms delay is posted on the main thread, so the task is started from the UI thread
		// as AsyncTask requires. A new task object is made each time because an AsyncTask can
		// execute only once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ResolveBigItems().execute();
			}
		}, 500);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = new Dialog(this);
		// Shared "no" action for the three confirm dialogs; it only cancels and leaves all state
		// unchanged.
		DialogInterface.OnClickListener negativeCallback = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};

		switch (id) {
		case CONFIRM_DIALOG:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unlockLevelAtFirstRunOfThePaidApplication();
				}
			}, R.string.Pro_LevelSelectSure, negativeCallback);
			break;
		case CONFIRM_DIALOG_UI_1:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Besides storing the choice, reloads resources in the chosen locale so the
					// next screens use it, then continues through showMenu.
					SettingsController.get().setLearnLanguage(LanguageSupport.Lang_1);
					SettingsController.get().setApplicationLanguage(LanguageSupport.Lang_1);
					setAppLanguage(CardHelper.get().POLISH);
					showMenu();
				}
			}, R.string.Confirm_UI_Change_1_more, negativeCallback);
			break;
		case CONFIRM_DIALOG_UI_2:
			dialog = ZenrevioDialogsHelper.getInstance().getQuestionDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SettingsController.get().setLearnLanguage(LanguageSupport.Lang_2);
					SettingsController.get().setApplicationLanguage(LanguageSupport.Lang_2);
					setAppLanguage(CardHelper.get().ENGLISH);
					showMenu();
				}
			}, R.string.Confirm_UI_Change_2_more, true, negativeCallback);
			break;
		case 0:
			// Shown when the licence is refused. It cannot be cancelled, so the user must either
			// open the store page for this package or exit, and both buttons finish the activity.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.Licence_DialogTitle).setCancelable(false)
			        .setMessage(R.string.Licence_DialogMessage).setPositiveButton(R.string.Licence_BuyApp,
			                new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
					                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="
					                        + ZenrevioApplication.getCurrentApplicationPackageName()));
					                startActivity(marketIntent);
					                finish();
				                }
			                }).setNegativeButton(R.string.Licence_Exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void showMenu() {
		// Worked cases: a first run of a full build with zero unlocked levels shows the level
		// picker and stays here; any other first run clears the flag and leaves; a later run just
		// leaves.
		if (SettingsController.get().isFirstRun() && ZenrevioApplication.getCurrentVersion() == Version.Full
		        && LevelsManager.get().getUnlockedLevels().size() == 0) {
			setContentView(R.layout.thanks_for_buing);
			resolveThanksDialog();
			return;
		} else if (SettingsController.get().isFirstRun()) {
			SettingsController.get().setNotFirstRun();
			goToMainActivity();
			return;
		} else {
			goToMainActivity();
			return;
		}
	}

	private void resolveThanksDialog() {
		final ImageButton[] buttons = { (ImageButton) findViewById(R.id.levelIcon1),
		        (ImageButton) findViewById(R.id.levelIcon2), (ImageButton) findViewById(R.id.levelIcon3),
		        (ImageButton) findViewById(R.id.levelIcon4) };

		// Each paid level i gets the i-th of the four icon buttons, with its icon and a click
		// handler bound to that level.
		final List<UnlockedLevelCodeEnum> levles = LevelsManager.get().returnAllPaidLevelsArray();
		for (int i = 0; i < levles.size(); i++) {
			final int levelIconId = LanguageStatics.getLevelIconIdByLevelName(levles.get(i), this, false);
			buttons[i].setImageResource(levelIconId);
			buttons[i].setOnClickListener(new LevelButtonClicked(levles.get(i)));
		}
	}

	private void goToMainActivity() {
		// A market restore is attempted on every path into the main activity.
		tryToUnlockLevelsFromMarket();
		Logs.log("This is FIRSTRUN: " + SettingsController.get().isFirstRun());
		// Ensures the first run is over once the main activity opens, whatever path led here.
		if (SettingsController.get().isFirstRun()) {
			SettingsController.get().setNotFirstRun();
		}
		Intent i = new Intent(this, ZenrevioActivity.class);
		startActivity(i);
		Utils.windowsTransition(1, this);
		// Finishing removes the start screen from the back stack, so Back from the main activity
		// does not return here.
		finish();
	}

	/**
	 * Loads the heavy singletons off the UI thread, then reveals the promo panel whose texts
	 * loadAd fills.
	 */
	public class ResolveBigItems extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Return values are ignored; these calls are made for the work each does on first
			// access, so later screens find it done, and the upgrade check runs after them.
			DataBase.get();
			Speequer.getInstance();
			CardHelper.get();
			ArticleManager.get();
			UpgradeManager.performUpgradeCheckAndOperations();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, which is what allows the view changes here.
			findViewById(R.id.adRoot).setVisibility(View.VISIBLE);
			loadAd();
		}
	}

	/**
	 * Binds one level to one picker button, so each button confirms its own level.
	 */
	private class LevelButtonClicked implements View.OnClickListener {
		UnlockedLevelCodeEnum level = null;

		public LevelButtonClicked(UnlockedLevelCodeEnum unlockedLevelCodeEnum) {
			level = unlockedLevelCodeEnum;
		}

		@Override
		public void onClick(View v) {
			processLevelButtonClicked(level);
		}
	}

	public void processLevelButtonClicked(UnlockedLevelCodeEnum level) {
		// Stores the level before showing the dialog, because the reused confirm dialog reads it
		// only when its yes button is pressed.
		choosenLevel = level;
		showDialog(CONFIRM_DIALOG);
	}

	@Override
	public void notifyAboutInternetAvailablityChange() {
	}

	private void setAppLanguage(String languageToLoad) {
		// Sets both the JVM default locale and this context's resource configuration; text already
		// on screen is not reloaded, and only later resource lookups use the new locale.
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Must run after setContentView(R.layout.splash_form), since the two language buttons exist
	 * only in that layout; each button opens its own confirm dialog.
	 */
	private void getItems() {
		ImageButton langSet1 = (ImageButton) findViewById(R.id.langSelectionItem1);
		ImageButton langSet2 = (ImageButton) findViewById(R.id.langSelectionItem2);

		langSet1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CONFIRM_DIALOG_UI_1);
			}
		});

		langSet2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CONFIRM_DIALOG_UI_2);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the service started in onCreate; any exception is swallowed so that
		// super.onDestroy still runs.
		try {
			stopService(new Intent(this, BillingService.class));
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
