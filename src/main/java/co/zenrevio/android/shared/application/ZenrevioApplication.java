/*
 * Abstract Application base that initialises the shared services at start-up and exposes the
 * concrete subclass through static accessors. onCreate first stores the object returned by
 * getInstance in a static field. Every static getter below dereferences that field and delegates
 * to an abstract hook, so the getters can only be used after onCreate has run. onCreate then
 * initialises settings, levels, tracking, device information, analytics, the database and settings
 * upgrades, logs the build details and starts push notifications. The current activity is kept in
 * a separate static field that activities set and clear.
 */
package co.zenrevio.android.shared.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import co.zenrevio.android.shared.application.articles.ArticleSettings;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.base.upgrades.UpgradeManager;
import co.zenrevio.android.shared.application.controls.DeviceInformationController;
import co.zenrevio.android.shared.application.controls.EasyCustomTrackerController;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.version.LangSetPair;
import co.zenrevio.android.shared.application.version.ZenrevioApplicationVersion;
import co.zenrevio.android.shared.application.version.Version;

import com.activeandroid.ActiveAndroid;
import com.google.analytics.tracking.android.EasyTracker;
import com.xtify.sdk.api.NotificationsPreference;
import com.xtify.sdk.api.XtifySDK;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import pl.pelroren.helpers.database.LevelsManager;

/**
 * In ACRA's SILENT mode, crash reports are sent without asking the user.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.SILENT)
public abstract class ZenrevioApplication extends Application {
	/**
	 * Shared across the process and only assigned through setCurrentActivity; it is null until an
	 * activity sets it.
	 */
	private static BaseZenrevioActivity currentActivity;
	private static ZenrevioApplication instance;

	@Override
	public void onCreate() {
		// This must come first, because the init calls below receive the static instance and
		// getCurrentVersion reads through it.
		setInstance();

		Logs.log("INITIALIZE Zenrevio Application...");
		SettingsController.init(instance);
		LevelsManager.init();
		EasyCustomTrackerController.init(instance);
		DeviceInformationController.init(instance);
		// The controllers above are set up before Application.onCreate runs, and the tracker and
		// ActiveAndroid after it.
		super.onCreate();

		EasyTracker.getInstance().setContext(instance);
		ActiveAndroid.initialize(instance);
		
		UpgradeManager.performSettingsUpgradeIfNeededOnApplicationLoad();

		Logs.log("INITIALIZE of Zenrevio Application... finished");

		logVersion();

		Logs.log("INITIALIZE xtify");

		XtifySDK.start(this, getXtifyAppKey(), "YOUR_GCM_SENDER_ID");
		// Version.Free selects the free notification icon; any other version gets the other icon.
		if (ZenrevioApplication.getCurrentVersion() == Version.Free) {
			NotificationsPreference.setIcon(this, R.drawable.ico_pl_en_free);
		} else {
			NotificationsPreference.setIcon(this, R.drawable.pl_en);
		}

	}

	private void logVersion() {
		Logs.log("---------------------------");
		Logs.log("ZENREVIO: " + getCurrentVersionOfApplication().name());
		Logs.log("ZENREVIO: " + getZenrevioVersionInfo().name());
		Logs.log("ZENREVIO: " + getCurrentPackageName());
		Logs.log("---------------------------");
	}

	// ////////////////////////////////////////// // start singleton
	protected void setInstance() {
		// Whatever the subclass returns becomes the object behind every static accessor; if it is
		// null, each accessor throws NullPointerException.
		instance = getInstance();
	}

	protected abstract ZenrevioApplication getInstance();

	protected abstract int getObbFileVersion();

	protected abstract ArticleSettings getArtSettings();

	public abstract LangSetPair getApplicationLanguagePairVersionFromParent();

	public abstract Version getCurrentVersionOfApplication();

	public abstract ZenrevioApplicationVersion getZenrevioVersionInfo();

	public abstract String getCurrentPackageName();

	public static int getApplicationObbFileVersion() {
		return instance.getObbFileVersion();
	}

	public static ArticleSettings getArticleSettings() {
		return instance.getArtSettings();
	}

	public static LangSetPair getApplicationLanguagePairVersion() {
		return instance.getApplicationLanguagePairVersionFromParent();
	}

	public static Version getCurrentVersion() {
		return instance.getCurrentVersionOfApplication();
	}

	public static ZenrevioApplicationVersion getZenrevioVersion() {
		return instance.getZenrevioVersionInfo();
	}

	public static String getCurrentApplicationPackageName() {
		return instance.getCurrentPackageName();
	}

	public static String getVersion() {
		return instance.getVersionText();
	}

	private String getVersionText() {
		// If the package manager cannot find this package, the version text stays DEV.
		String version = "DEV";
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static Context getContext() {
		return instance;
	}

	public static boolean isDev() {
		return instance.isDevVersion();
	}

	public abstract boolean isDevVersion();

	public abstract String getXtifyAppKey();
	
	public static String getPublisherId() {
		return "YOUR_PLAY_LICENSE_PUBLIC_KEY";
	}

	// ////////////////////////////////////////// // end singleton
	public static BaseZenrevioActivity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(BaseZenrevioActivity currentActivity) {
		ZenrevioApplication.currentActivity = currentActivity;
		// A null activity is accepted and means that no activity is current; only the log message
		// differs.
		if (currentActivity != null) {
			Logs.log("Setting Application to use current activity: " + currentActivity.getActivityClass().getName());
		} else {
			Logs.log("Setting Application to use no activity.");
		}
	}

}
