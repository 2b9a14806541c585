package co.zenrevio.plen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.android.vending.billing.IInAppBillingService;

import pl.pelroren.zenrevio.ZenrevioActivity;

/**
 * Drives the app the way its host does: the host's own part (a mounted card, media info for its
 * MediaPlayer), the launcher activity the manifest names, clicks, and what the screen shows.
 */
public final class AppRunner {

	private AppRunner() {
	}

	/**
	 * The device's part: its card is mounted and its MediaPlayer knows every source. A device starts
	 * each run in a new process; the host here keeps one, so the app's singletons are dropped.
	 */
	public static void host() throws Exception {
		for (Class<?> c : new Class<?>[] { co.zenrevio.android.shared.application.database.DataBase.class,
				co.zenrevio.android.shared.application.cards.CardHelper.class, pl.pelroren.helpers.database.Speequer.class,
				co.zenrevio.android.shared.application.articles.ArticleManager.class,
				co.zenrevio.android.shared.application.database.sounds.SoundDatabaseController.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER intent names. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
	}

	/** Runs the main looper (and lets background tasks finish) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 600);
	}

	/** Like waitFor, for longer: where the app waits on its own threads in real time (Thread.sleep). */
	public static void waitLongFor(BooleanSupplier condition) {
		waitFor(condition, 6000);
	}

	private static void waitFor(BooleanSupplier condition, int rounds) {
		for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Starts the activity that the given one asked the host for, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no activity was started by " + from.getClass().getSimpleName());
		}
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	/** Launches the app and goes through the splash (and on a first run the language choice) to the menu. */
	public static ZenrevioActivity openMainMenu() throws Exception {
		host();
		ZenrevioActivity menu = startMenu();
		View buttons = menu.findViewById(co.zenrevio.android.shared.application.R.id.main_menu_layout);
		waitFor(() -> buttons.getVisibility() == View.VISIBLE);
		return menu;
	}

	/** Launches the app (after the test's host part) to the menu, which may still wait for its sounds. */
	public static ZenrevioActivity startMenu() throws Exception {
		Activity start = launch();
		View ad = start.findViewById(co.zenrevio.android.shared.application.R.id.adRoot);
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		print("Splash", start);
		// "Later", the first button of the panel
		((ViewGroup) ((ViewGroup) ad).getChildAt(((ViewGroup) ad).getChildCount() - 1)).getChildAt(0).performClick();
		View english = start.findViewById(co.zenrevio.android.shared.application.R.id.langSelectionItem2);
		if (english != null) {
			print("Language choice", start);
			english.performClick();
			answer(true);
		}
		return next(start);
	}

	/**
	 * The host's part for a service the app binds to: builds it and registers its binder for the
	 * app's intent naming the class. Creating and starting it (before or after the bind) is the caller's.
	 */
	public static <T extends Service> ServiceController<T> serviceFor(Class<T> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		ServiceController<T> service = Robolectric.buildService(cls, intent);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.get().onBind(intent));
		return service;
	}

	/** The host's part for in-app billing: the Play Store's billing service, its stand-in (nothing bought). */
	public static void store() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
	}

	/** Presses a main-menu button (its tab animation runs) and starts the screen it opens. */
	public static <T extends Activity> T openFromMenu(ZenrevioActivity menu, int buttonId) throws Exception {
		menu.findViewById(buttonId).performClick();
		waitFor(menu::isFinishing);
		return next(menu);
	}

	/** Clicks the visible view that shows the given text. */
	public static void click(Activity activity, int stringId) {
		String text = activity.getString(stringId);
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("nothing shows " + text);
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Answers the dialog on screen: its positive button, or its negative one. */
	public static void answer(boolean positive) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts (and image labels) that the visible views show, in screen order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0) {
			out.append(text).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Prints what the activity shows and writes its picture to target/<title>.png. */
	public static void print(String title, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + title + " (" + activity.getClass().getSimpleName() + ")\n" + texts(root));
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", title.replace(' ', '-') + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
