/*
 * Robolectric tests that feed a WritingMaskControl one typed character at a time and record the
 * grades its result listener reports, then read the letter cells' colours, visibility and mask
 * icons. write resets the word, the optional hint and the listener before each typing run, so each
 * run's grades stand alone.
 */
package co.zenrevio.android.writing.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.WordData;
import pl.pelroren.helpers.database.LanguageSupport;

/** The writing grades: no error is Know, a forced hint or a few errors Not sure, over 20 % Don't know. */
@RunWith(RobolectricTestRunner.class)
public class WritingMaskControlTest {

	private final WritingMaskControl mask = new WritingMaskControl(Robolectric.buildActivity(Activity.class).setup().get());
	private final List<CurrentCommand> grades = new ArrayList<CurrentCommand>();

	/** Asks for "window" (the learn language Lang_1 asks for word 1_2) and types the letters. */
	private void write(boolean hint, String letters) {
		WordData word = new WordData();
		word.setWord11("okno");
		word.setWord12("window");
		mask.setCurrentWordData(word, LanguageSupport.Lang_1);
		if (hint) {
			mask.forceNotSureState();
		}
		grades.clear();
		mask.setResultListener(command -> {
			// NotSpecified reports are dropped, so only final grades are recorded.
			if (command != CurrentCommand.NotSpecified) {
				grades.add(command);
			}
		});
		for (char c : letters.toCharArray()) {
			mask.checkResult(c);
		}
	}

	private View cell(int i, int id) {
		// Each child of mainLayer is one letter cell, and the id picks either the letter or the
		// mask inside it.
		return ((ViewGroup) mask.findViewById(R.id.mainLayer)).getChildAt(i).findViewById(id);
	}

	private int maskIcon(int i) {
		return shadowOf(((ImageView) cell(i, R.id.maskView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rightWordIsKnowOrNotSureAfterHint() {
		write(false, "window");
		assertEquals(Arrays.asList(CurrentCommand.Know), grades);
		assertEquals(Color.rgb(0, 230, 0), ((TextView) cell(5, R.id.letterView)).getCurrentTextColor());

		write(true, "window");
		assertEquals(Arrays.asList(CurrentCommand.NotSure), grades);
		assertEquals(Color.rgb(0, 127, 255), ((TextView) cell(0, R.id.letterView)).getCurrentTextColor());
	}

	@Test
	public void fewErrorsAreNotSureMoreThanFifthIsDontKnow() {
		// The x is an error at the second cell, shown as a red mask until, 300 ms later, the plain
		// mask returns with the letter still hidden.
		write(false, "wx");
		assertEquals(R.drawable.ico_mask_red, maskIcon(1));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(R.drawable.ico_mask, maskIcon(1));
		assertEquals(View.GONE, cell(1, R.id.letterView).getVisibility());
		for (char c : "indow".toCharArray()) {
			mask.checkResult(c);
		}
		// One error in six letters, about 17 %, stays within 20 % and grades as Not sure.
		assertEquals(Arrays.asList(CurrentCommand.NotSure), grades);

		write(false, "wxy");
		// y is a second error on the same cell: 2 of 6 is about 33 %, so Don't know is reported
		// before the word is finished, and the last letter is shown in red.
		assertEquals(Arrays.asList(CurrentCommand.DontKnow), grades);
		TextView last = (TextView) cell(5, R.id.letterView);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals(Color.rgb(255, 2, 4), last.getCurrentTextColor());
	}
}
