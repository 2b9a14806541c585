package pl.pelroren.zenrevio.service.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.plen.AppRunner;

/** The player's step sequence and its position rules, on the sample collection of 11 cards. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackgroundServiceTest {

	@Before
	public void host() throws Exception {
		AppRunner.host();
		PlayBackgroundService.setDisplayInstance(null);
	}

	private static PlayBackgroundService loaded(int savedPosition, boolean loop) {
		// intervals of 1 ms: the service waits its least, 500 ms between cards and 800 ms between words
		CardHelper.get().saveLastPlaySettings(savedPosition, 1, 1, loop);
		PlayBackgroundService service = Robolectric.buildService(PlayBackgroundService.class).create().get();
		AppRunner.waitFor(service::isPreparedToPlay);
		return service;
	}

	/** Plays until the condition holds, noting each position and step the service passes. */
	private static List<String> play(PlayBackgroundService service, java.util.function.BooleanSupplier until) throws Exception {
		List<String> seen = new ArrayList<>();
		service.startToPlay();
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
		List<String> card = Arrays.asList("11 JUMP", "11 LANG_1_STEP_1", "11 LANG_1_STEP_2", "11 LANG_2_STEP_1",
				"11 LANG_2_STEP_2", "11 JUMP");
		assertEquals(card, play(service, () -> !PlayBackgroundService.isPlaying()));
		assertEquals(11, PlayBackgroundService.getCurrentPosition());

		service.setPlayLoop(true);
		List<String> looped = new ArrayList<>(card);
		looped.add("1 LANG_1_STEP_1");
		assertEquals(looped, play(service, () -> PlayBackgroundService.getCurrentPosition() == 1));

		// a seek stops playing at the new card
		service.setCurrentPosition(4);
		assertFalse(PlayBackgroundService.isPlaying());
		assertEquals(4, PlayBackgroundService.getCurrentPosition());
	}

	@Test
	public void savedPositionIsResumedUnlessPastTheCollection() throws Exception {
		loaded(7, false);
		assertEquals(7, PlayBackgroundService.getCurrentPosition());
		loaded(12, false);
		assertEquals(1, PlayBackgroundService.getCurrentPosition());
	}
}
