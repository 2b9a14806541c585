/*
 * Opens the options, reminders, levels and information screens from the main menu and follows each
 * through its main actions. The tests switch the learn and interface languages and see the effect
 * elsewhere. They store, schedule and fire a reminder, show owned and buyable levels with billing
 * connected, and load the information page or warn when offline. Each test begins with
 * AppRunner.openMainMenu, which clears the app's singletons, and moves between screens with back
 * keys and the activity each screen asks for.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.objects.enums.products.UnlockedLevelCodeEnum;
import pl.pelroren.billinghelper.BillingHelper;
import pl.pelroren.helpers.database.LevelsManager;
import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.zenrevio.ChooseLevelActivity;
import pl.pelroren.zenrevio.InformationsActivity;
import pl.pelroren.zenrevio.OptionsActivity;
import pl.pelroren.zenrevio.RememberingActivity;
import pl.pelroren.zenrevio.RemindersActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.service.BillingService;

/** Options, Reminders, Levels and Information, each opened from its main-menu button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuScreensTest {

	/**
	 * One key-down event, passed straight to each activity's onKeyDown.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static String shown(android.app.Activity activity) {
		return AppRunner.texts(activity.getWindow().getDecorView());
	}

	/** The drawable an ImageView was given, by its resource name. */
	private static String icon(View image) {
		// The drawable's shadow keeps the resource id it was built from. The entry name turns that
		// id into a comparable string such as lev_ico_en_s.
		int id = shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
		return image.getResources().getResourceEntryName(id);
	}

	@Test
	public void optionsSwitchLearnAndInterfaceLanguage() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// The listener is set after the menu is open, so only players created from the settings
		// click on are collected, and sounds.get(0) is that click's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		menu.findViewById(R.id.settingsButton).performClick();
		// One idle second is half the tab's delay, so the menu is not finishing yet, while the
		// click's sound has already ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the tab's 2 s pass on the main looper without blocking it; the click's player is released
		assertFalse(menu.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
		AppRunner.waitFor(menu::isFinishing);
		OptionsActivity options = AppRunner.next(menu);
		AppRunner.print("Options", options);
		assertTrue(shown(options), shown(options).contains("Version"));
		assertEquals(View.GONE, options.findViewById(R.id.articlesButtons).getVisibility());

		// The ids and stored values pair crosswise: settingsLearnLang2 stores Lang_1 here, and
		// settingsLearnLang1 later stores Lang_2.
		options.findViewById(R.id.settingsLearnLang2).performClick();
		assertEquals(LanguageSupport.Lang_1, SettingsController.get().getLearnLanguage());
		options.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		ChooseLevelActivity levels = AppRunner.openFromMenu(AppRunner.next(options), R.id.levelsButton);
		View free = ((ViewGroup) levels.findViewById(R.id.levelsChooserMainPanel)).getChildAt(0);
		// The free level's icon follows the learn language chosen above, compared by resource
		// name.
		assertEquals("lev_ico_en_s", icon(free.findViewById(R.id.imagePlaceholder)));

		levels.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		RememberingActivity lesson = AppRunner.openFromMenu(AppRunner.next(levels), R.id.rememberButton);
		// The lesson's upper panel reflects the switched learn language. Leaving the lesson asks
		// for confirmation, answered yes.
		assertEquals("dom\n", AppRunner.texts(lesson.findViewById(R.id.upperWordPanel)));
		lesson.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		AppRunner.answer(true);
		options = AppRunner.openFromMenu(AppRunner.next(lesson), R.id.settingsButton);
		options.findViewById(R.id.settingsLearnLang1).performClick();
		assertEquals(LanguageSupport.Lang_2, SettingsController.get().getLearnLanguage());

		options.findViewById(R.id.settingsAppLang1).performClick();
		// Changing the interface language asks for confirmation and then starts a new options
		// screen, picked up with next and checked for its Polish title.
		AppRunner.answer(true);
		OptionsActivity polish = AppRunner.next(options);
		AppRunner.print("Options in Polish", polish);
		assertTrue(shown(polish), shown(polish).contains("Ustawienia\n"));
		assertEquals(LanguageSupport.Lang_1, SettingsController.get().getApplicationLanguage());

		polish.findViewById(R.id.settingsAppLang2).performClick();
		AppRunner.answer(true);
		OptionsActivity english = AppRunner.next(polish);
		assertTrue(shown(english), shown(english).contains("Options\n"));
	}

	@Test
	public void reminderIsStoredScheduledAndNotifies() throws Exception {
		// The property lets bindService reach the app's own services in this runner. It is cleared
		// in finally so other tests keep the default.
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			Application app = RuntimeEnvironment.getApplication();
			RemindersActivity reminders = AppRunner.openFromMenu(AppRunner.openMainMenu(), R.id.remembersButton);
			AppRunner.waitFor(() -> shown(reminders).contains("Sunday"));
			// The day clicked here is the one whose alarm falls on a Wednesday and whose row is
			// stored as day 4.
			AppRunner.click(reminders, R.string.ReminderDay_3);
			TimePicker time = reminders.findViewById(R.id.timeChooser);
			time.setCurrentHour(7);
			// Enabling after the hour is set schedules an alarm. The minute set afterwards must
			// show up in that same next scheduled alarm.
			reminders.findViewById(R.id.isEnabledCheckBox).performClick();
			// a time changed after enabling moves the alarm
			time.setCurrentMinute(30);
			AppRunner.print("Reminder details", reminders);

			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
			assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, at.get(Calendar.MINUTE));
			// The trigger must fall within the coming week: after now and before the same moment
			// seven days on.
			Calendar week = Calendar.getInstance();
			assertTrue(at.after(week));
			week.add(Calendar.DAY_OF_MONTH, 7);
			assertTrue(at.before(week));

			reminders.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
			AppRunner.waitFor(() -> shown(reminders).contains("07:30"));
			// The activity is then destroyed through the instrumentation, so the fresh menu and
			// list below read the reminder back from the database.
			reminders.onBackPressed();
			((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(reminders);

			RemindersActivity again = AppRunner.openFromMenu(AppRunner.openMainMenu(), R.id.remembersButton);
			AppRunner.waitFor(() -> shown(again).contains("07:30"));
			AppRunner.print("Reminders", again);
			// Reads the stored row for the clicked day; the enabled column reads back as the text
			// true.
			try (Cursor c = DataBase.get().getMemoInternalDB().rawQuery(
					"SELECT hour, minute, enabled FROM ZREMINDERS WHERE day = ?", new String[] { "4" })) {
				assertTrue(c.moveToFirst());
				assertEquals("7 30 true", c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2));
			}

			// Fires the stored alarm and idles. The first notification's text is then checked, and
			// so is its intent, which resolves to an alias whose target is the free start
			// activity.
			alarms.fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getAllNotifications().get(0);
			assertEquals(app.getString(R.string.Reminder_text), shadowOf(n).getContentText());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(ZenrevioPlEnFreeStartActivity.class.getName(),
					app.getPackageManager().resolveActivity(open, 0).activityInfo.targetActivity);
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void levelsShowTheFreeLevelOwnedAndBuyOpensTheStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ChooseLevelActivity levels = AppRunner.openFromMenu(AppRunner.openMainMenu(), R.id.levelsButton);
		AppRunner.print("Levels", levels);
		// Labels are listed one per line in screen order, so the whole sequence is matched as one
		// substring.
		assertTrue(shown(levels), shown(levels).contains("Levels\nFree level\nLevel 1\nLevel 2\nLevel 3\nLevel 4\n"));

		// The host runs the started BillingService; the store's billing service is the stand-in.
		AppRunner.store();
		// The runner does not run started services itself, so the started BillingService is taken
		// from the queue and created here, after the billing binding was registered.
		Robolectric.buildService(BillingService.class, shadowOf(app).getNextStartedService()).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BillingHelper.isBillingSupported());
		// With no purchases to restore, the paid level stays locked.
		LevelsManager.get().restoreLevelsFromMarket();
		assertFalse(LevelsManager.get().isLevelAllowed(UnlockedLevelCodeEnum.PAID_L1));

		ViewGroup list = levels.findViewById(R.id.levelsChooserMainPanel);
		list.getChildAt(0).findViewById(R.id.checkable_items_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppRunner.print("Free level", levels);
		// The whole text must match. The word count starts with 1 to 9, so it is at least 1; any
		// sentence count follows, then Owned.
		assertTrue(shown(levels), shown(levels).matches("(?s)Free level\nThe free level: [1-9]\\d* words and \\d+ sentences.\nOwned\n"));

		levels.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		((ViewGroup) levels.findViewById(R.id.levelsChooserMainPanel)).getChildAt(1)
				.findViewById(R.id.checkable_items_button).performClick();
		// The second level's detail panel shows its own icon and a buy button, which opens the
		// store page for the full package.
		assertEquals("info_lev_ico_pl_1", icon(levels.findViewById(R.id.levelIcon)));
		AppRunner.click(levels, R.string.Level_buy);
		Intent market = shadowOf(levels).getNextStartedActivity();
		assertEquals("market://details?id=co.zenrevio.plen.full", market.getDataString());

		levels.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// The first back closes the detail panel but keeps the chooser. The second leaves the
		// screen for the main menu.
		assertNotNull(levels.findViewById(R.id.levelsChooserMainPanel));
		levels.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(AppRunner.next(levels) instanceof ZenrevioActivity);
	}

	@Test
	public void informationLoadsItsPageOnlineAndWarnsOffline() throws Exception {
		InformationsActivity info = AppRunner.openFromMenu(AppRunner.openMainMenu(), R.id.infoButton);
		WebView web = info.findViewById(R.id.webView1);
		// The page comes from the bundled asset, and a WebViewClient is set on the view.
		assertEquals("file:///android_asset/info.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getWebViewClient());
		try (java.io.InputStream page = info.getAssets().open("info.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Zenrevio"));
		}

		info.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		ConnectivityManager net = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the reopened screen hides the web view and shows the server-down
		// message in an alert dialog.
		shadowOf(net).setActiveNetworkInfo(null);
		InformationsActivity offline = AppRunner.openFromMenu(AppRunner.next(info), R.id.infoButton);
		assertEquals(View.GONE, offline.findViewById(R.id.webView1).getVisibility());
		assertEquals(offline.getString(R.string.Anchors_serverDown),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
