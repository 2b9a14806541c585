/*
 * Starts the app through AppRunner.openMainMenu, prints the menu, and checks that each of the nine
 * labels appears as its own line in the menu's collected text. Back on the menu must then show the
 * exit question, and Yes to it finishes the activity.
 */
package co.zenrevio.plen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.zenrevio.android.shared.dialogs.ExitFromApplicationAskDialog;
import pl.pelroren.zenrevio.ZenrevioActivity;

/**
 * The README's start command: the launcher activity, its splash, the first run's language choice,
 * then the main menu, printed and pictured under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherGoesThroughSplashToMainMenu() throws Exception {
		ZenrevioActivity menu = AppRunner.openMainMenu();
		AppRunner.print("Main menu", menu);
		String shown = AppRunner.texts(menu.getWindow().getDecorView());
		for (String label : new String[] { "Play", "Remembering", "Options", "Reminders", "Information", "Levels",
				"Collections", "Anchors", "Writing" }) {
			// The trailing newline makes each label match a whole line, so "Play" does not match
			// "Player". On failure the message shows all the collected text.
			assertTrue(label + " missing in:\n" + shown, shown.contains(label + "\n"));
		}

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExitFromApplicationAskDialog);
		AppRunner.answer(true);
		assertTrue(menu.isFinishing());
	}
}
