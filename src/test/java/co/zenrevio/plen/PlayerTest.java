package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import pl.pelroren.zenrevio.OptionsActivity;
import pl.pelroren.zenrevio.PlayActivity;
import pl.pelroren.zenrevio.ZenrevioActivity;
import pl.pelroren.zenrevio.service.player.PlayBackgroundService;

/**
 * Job 5, the audio player, from the main menu's Play button: a card's steps, next, previous, seek,
 * play/pause, loop, its play options, playing on in the background with a notification, Back to the menu.
 * The host's part is the service: built, its binder registered, started (Robolectric does none of it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

	@Test
	public void playerStepsThroughCardsMovesAndUsesItsOptions() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		// Here the service has loaded the collection before the player binds to it.
		ServiceController<PlayBackgroundService> service = AppRunner.serviceFor(PlayBackgroundService.class).create();
		service.startCommand(0, 1);
		AppRunner.waitFor(service.get()::isPreparedToPlay);
		PlayActivity play = AppRunner.openFromMenu(menu, R.id.playButton);

		List<String> seen = new ArrayList<>();
		AppRunner.waitLongFor(() -> {
			String now = words(play);
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
				seen.add(now);
			}
			return now.startsWith("a window");
		});
		assertEquals(Arrays.asList("||||", "a house||||", "a house||dom||", "a house|This is my house.|dom||",
				"a house|This is my house.|dom|To jest mój dom.|", "||||", "a window||||"), seen);

		press(play, R.id.playNextButton);
		waitForCard(play, 3, "a table");
		press(play, R.id.playPrevButton);
		waitForCard(play, 2, "a window");
		AppRunner.print("Player", play);
		View bar = play.findViewById(R.id.seekBar);
		AppRunner.waitFor(bar::isEnabled);
		drag(bar, 5);
		waitForCard(play, 5, "an apple");
		assertEquals("5", ((TextView) play.findViewById(R.id.currentItem)).getText().toString());
		press(play, R.id.playPlayButton);
		assertFalse(PlayBackgroundService.isPlaying());
		press(play, R.id.playPlayButton);
		assertTrue(PlayBackgroundService.isPlaying());
		press(play, R.id.loopButton);
		assertTrue(SettingsController.get().getPlayerPlayLoop());

		press(play, R.id.settingsButton);
		OptionsActivity options = AppRunner.next(play);
		TextView cardValue = options.findViewById(R.id.seekBarCardValue);
		assertEquals("1", cardValue.getText().toString());
		drag(options.findViewById(R.id.seekBarCard), 2);
		assertEquals("2", cardValue.getText().toString());
		AppRunner.print("Play options", options);
		options.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// This time the player binds first and the service loads afterwards.
		service = AppRunner.serviceFor(PlayBackgroundService.class);
		ActivityController<PlayActivity> again = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(options).getNextStartedActivity()).setup();
		service.create().startCommand(0, 1);
		waitForCard(again.get(), 5, "an apple");
		assertEquals(2000L, serviceField("_cardInterval"));
		assertEquals(true, serviceField("_playLoop"));

		// Leaving mid-card while playing: it plays on, with a notification that reopens the player.
		AppRunner.waitLongFor(() -> PlayBackgroundService.currentStep == CardSteps.LANG_1_STEP_2);
		again.pause().stop();
		NotificationManager nm = (NotificationManager) again.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(PlayBackgroundService.isPlaying());
		PlayActivity reopened = Robolectric.buildActivity(PlayActivity.class, reopen).setup().get();
		AppRunner.waitFor(() -> reopened.findViewById(R.id.play_view_waiting).getVisibility() == View.GONE);
		assertTrue(words(reopened).startsWith("an apple|"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		reopened.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(false, PlayBackgroundService.isPlaying());
		assertTrue(AppRunner.next(reopened) instanceof ZenrevioActivity);
	}

	/** The four text lines of the card, as shown. */
	private static String words(Activity play) {
		String shown = "";
		for (int id : new int[] { R.id.plMainWord, R.id.plDescription, R.id.enMainWord, R.id.enDescription }) {
			shown += ((TextView) play.findViewById(id)).getText() + "|";
		}
		return shown;
	}

	private static void press(Activity play, int id) {
		AppRunner.waitFor(() -> play.findViewById(id).isEnabled());
		play.findViewById(id).performClick();
	}

	/** A touch on the seek bar where it shows the given value. */
	private static void drag(View view, int progress) {
		SeekBar bar = (SeekBar) view;
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
		}
	}

	/** The service moves to the card at once; playing it (and showing its word) waits the intervals. */
	private static void waitForCard(Activity play, int position, String word) {
		AppRunner.waitFor(() -> PlayBackgroundService.getCurrentPosition() == position);
		AppRunner.waitLongFor(() -> PlayBackgroundService.isPlaying() && words(play).startsWith(word));
		assertEquals(position, PlayBackgroundService.getCurrentPosition());
	}

	private static Object serviceField(String name) throws Exception {
		Field field = PlayBackgroundService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
