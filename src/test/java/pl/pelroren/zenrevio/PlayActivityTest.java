package pl.pelroren.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.plen.AppRunner;
import pl.pelroren.zenrevio.service.player.PlayBackgroundService;

/** The player's previous/next rules on the sample collection of 11 cards. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	@Test
	public void rewindWrapsAroundAndQuickPressesMergeIntoOneMove() throws Exception {
		AppRunner.host();
		// the player binds first, then the service loads
		ServiceController<PlayBackgroundService> service = AppRunner.serviceFor(PlayBackgroundService.class);
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
		service.create();
		AppRunner.waitFor(() -> PlayBackgroundService.isPlaying() && PlayBackgroundService.getMaxPosition() == 11);
		assertEquals(1, PlayBackgroundService.getCurrentPosition());
		// pressed in the middle of a card, while the service waits between its words
		AppRunner.waitLongFor(() -> PlayBackgroundService.currentStep == CardSteps.LANG_1_STEP_2);
		View prev = play.findViewById(R.id.playPrevButton), next = play.findViewById(R.id.playNextButton);

		prev.performClick();
		AppRunner.waitFor(() -> PlayBackgroundService.getCurrentPosition() == 11 && next.isEnabled());

		next.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		next.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(11, PlayBackgroundService.getCurrentPosition());
		assertEquals("2", ((TextView) play.findViewById(R.id.currentItem)).getText().toString());
		AppRunner.waitFor(() -> PlayBackgroundService.getCurrentPosition() == 2 && PlayBackgroundService.isPlaying());
		// and plays on from there: no wait left from before the presses moves it again
		AppRunner.waitLongFor(() -> PlayBackgroundService.currentStep == CardSteps.LANG_1_STEP_2);
		assertEquals(2, PlayBackgroundService.getCurrentPosition());

		// Back right after a press: the press is dropped with the screen, nothing plays on
		next.performClick();
		play.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(false, PlayBackgroundService.isPlaying());
	}
}
