/*
 * Drives PlayBackgroundService directly on the 11-card sample collection. The helper loaded saves
 * the play settings and creates a prepared service, and play records each distinct position and
 * step until a condition holds. The tests check the step order within a card, stopping or wrapping
 * at the last card, resuming the saved position, pausing for phone calls, stopping when destroyed
 * mid-card and going on past a failing article sound. The service's state is read through its
 * static getters and its currentStep field.
 */
package pl.pelroren.zenrevio.service.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import com.google.common.collect.Iterables;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.plen.AppRunner;

/** The player's step sequence and its position rules, on the sample collection of 11 cards. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackgroundServiceTest {

	@Before
	public void host() throws Exception {
		// The display instance is cleared, so each test runs the service with none set.
		AppRunner.host();
		PlayBackgroundService.setDisplayInstance(null);
	}

	/**
	 * The settings are saved before the service is created because the tests expect it to start
	 * from them; for example, a saved position of 7 gives position 7.
	 */
	private static PlayBackgroundService loaded(int savedPosition, boolean loop) {
		// intervals of 1 ms: the service waits its least, 500 ms between cards and 800 ms between words
		CardHelper.get().saveLastPlaySettings(savedPosition, 1, 1, loop);
		PlayBackgroundService service = Robolectric.buildService(PlayBackgroundService.class).create().get();
		// Returns only once the service reports it is prepared, so the tests can start playing at
		// once.
		AppRunner.waitFor(service::isPreparedToPlay);
		return service;
	}

	/** Plays until the condition holds, noting each position and step the service passes. */
	private static List<String> play(PlayBackgroundService service, java.util.function.BooleanSupplier until) throws Exception {
		// Adds an entry only when the position and step pair differs from the last one, so
		// repeated polls of the same step leave the list unchanged.
		List<String> seen = new ArrayList<>();
		service.startToPlay();
		// The recording happens inside the polled condition, so only the states present at polling
		// times are seen.
		AppRunner.waitLongFor(() -> {
			String now = PlayBackgroundService.getCurrentPosition() + " " + PlayBackgroundService.currentStep;
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
				seen.add(now);
			}
			return until.getAsBoolean();
		});
		return seen;
	}

	@Test
	public void cardStepsInOrderThenTheLastCardStopsOrWrapsWhenLooping() throws Exception {
		PlayBackgroundService service = loaded(11, false);
		assertEquals(11, PlayBackgroundService.getCurrentPosition());
		// Starting at 11 without looping, the card runs from JUMP through both steps of each
		// language and back to JUMP, then stops on 11.
		List<String> card = Arrays.asList("11 JUMP", "11 LANG_1_STEP_1", "11 LANG_1_STEP_2", "11 LANG_2_STEP_1",
				"11 LANG_2_STEP_2", "11 JUMP");
		assertEquals(card, play(service, () -> !PlayBackgroundService.isPlaying()));
		assertEquals(11, PlayBackgroundService.getCurrentPosition());

		// With looping on, the same card plays again and the wrap to card 1 is first seen at
		// LANG_1_STEP_1.
		service.setPlayLoop(true);
		List<String> looped = new ArrayList<>(card);
		looped.add("1 LANG_1_STEP_1");
		assertEquals(looped, play(service, () -> PlayBackgroundService.getCurrentPosition() == 1));

		// a seek stops playing at the new card
		service.setCurrentPosition(4);
		// The seek must leave the service stopped, yet at the new position.
		assertFalse(PlayBackgroundService.isPlaying());
		assertEquals(4, PlayBackgroundService.getCurrentPosition());
	}

	@Test
	public void savedPositionIsResumedUnlessPastTheCollection() throws Exception {
		loaded(7, false);
		assertEquals(7, PlayBackgroundService.getCurrentPosition());
		// A saved position of 12 lies past the 11 cards, so playing starts again at 1.
		loaded(12, false);
		assertEquals(1, PlayBackgroundService.getCurrentPosition());
	}

	@Test
	public void aCallStopsPlayingThatResumesOnlyAfterThatCall() throws Exception {
		PlayBackgroundService service = loaded(1, false);
		service.startToPlay();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
		// The shadow notifies the registered listeners: ringing pauses at once, and playing
		// resumes only after IDLE and a looper idle.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(PlayBackgroundService.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PlayBackgroundService.isPlaying());
		// paused by the user, then a call of the user's own
		service.pauseToPlay();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PlayBackgroundService.isPlaying());
		// Reads the listeners through reflection on Robolectric's shadow to check that exactly one
		// call-state listener is registered.
		Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		assertEquals(1, Iterables.size((Iterable<?>) listeners.invoke(phone, PhoneStateListener.LISTEN_CALL_STATE)));
	}

	@Test
	public void destroyedMidCardItPlaysNoFurther() throws Exception {
		PlayBackgroundService service = loaded(1, false);
		// Destroyed while the card is at LANG_1_STEP_2, mid-card.
		play(service, () -> PlayBackgroundService.currentStep == CardSteps.LANG_1_STEP_2);
		service.onDestroy();
		// One second is longer than the 800 ms wait between words, so any step still pending would
		// already be due before the looper idles.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PlayBackgroundService.isPlaying());
		// The latest wake lock created must be released as well.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void anArticleSoundThatFailsGoesOnToTheWord() throws Exception {
		// card 1's sentence gets the article that its word has; the article's sound file is there,
		// but no sound plays
		DataBase.get().getMemoAddDB().execSQL("UPDATE ZWORD SET ZFIRSTPHASEADDITION = ZSECONDADDITION WHERE ZWORDID = 1");
		PlayBackgroundService service = loaded(1, false);
		// Empty files with the article sound names are placed in the cache directory.
		for (String name : new String[] { "ARTICLE-1.m4a", "ARTICLE-2.m4a" }) {
			new File(service.getCacheDir(), name).createNewFile();
		}
		// The provider gives null media info for every source, so no source has media to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		// The test has no assertion; it passes only if playing reaches LANG_2_STEP_2 within
		// waitLongFor.
		play(service, () -> PlayBackgroundService.currentStep == CardSteps.LANG_2_STEP_2);
	}
}
