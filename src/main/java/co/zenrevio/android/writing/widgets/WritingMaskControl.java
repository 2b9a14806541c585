/*
 * Turns a word into a row of masked letter cells and grades letters typed one at a time against
 * it. setCurrentWordData must run first: it resets the per-word state and builds the cells.
 * checkResult then advances one position per correct letter, flashes the cell red on a wrong one,
 * and reports to the listener. When the word is finished it chooses Know, NotSure or DontKnow from
 * the error share and the forced-not-sure flag, colors every cell and asks Speequer to play the
 * card once for the word.
 */
package co.zenrevio.android.writing.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.zenrevio.android.components.common.CardSteps;
import co.zenrevio.android.components.common.CurrentCommand;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.WordData;

import java.util.ArrayList;
import java.util.List;

import pl.pelroren.helpers.database.LanguageSupport;
import pl.pelroren.helpers.database.Speequer;

/**
 * Klasa zarządzająca "maskowaniem czynności wpisywania tekstu" do wyświetlenia
 * na ekranie.
 * 
 * 
 */
public class WritingMaskControl extends RelativeLayout {

	/** Interfejs dla nasłuchu na otrzymanie wyniku przez usera */
	public interface ResultData {
		void gotResult(CurrentCommand command);

	}

	private Context _context;
	private WordData currentWordData = null;
	private int totalLetterCount = 0;
	/**
	 * Characters of the word being checked, indexed by currentLetterCounter, which is the next
	 * position to type; items uses the same index.
	 */
	private char[] expectedLettersSet;
	private int currentLetterCounter;
	private int misplacedLettersCounter = 0;
	private LetterWithMask[] items;
	private LinearLayout itemPlaceholder;
	private boolean forceNotSureState = false;
	/**
	 * Mistakes as a percent of the word length, so 2 misses on a 10-letter word give 20.0.
	 */
	private double errorsPercentage = 0;
	/**
	 * Set once the card's audio has played, so the three result branches trigger it at most once
	 * per word.
	 */
	private boolean playedAuto = false;
	private List<Character> enteredLetters = new ArrayList<Character>();

	/** Interfejs nasłuchujący na treść po jej otrzymaniu */
	private ResultData resultListener = null;

	public WritingMaskControl(Context context) {
		super(context);
		resolveControls(context);
	}

	/**
	 * Metoda rzucająca zdarzeniem otrzymania wyniku
	 * 
	 * @param result
	 *            {@link CurrentCommand}
	 */
	private void OnResult(CurrentCommand result) {
		if (resultListener != null) {
			resultListener.gotResult(result);
		}
	}

	public WritingMaskControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		resolveControls(context);
	}

	/**
	 * Clears the record and feeds each letter through checkResult without resetting the position
	 * or error counters, so those carry on from their current values.
	 */
	public void resolveLetters(List<Character> lettersSet) {
		enteredLetters.clear();
		for (Character item : lettersSet) {
			checkResult(item);
		}
	}

	public List<Character> getEnteredLetters() {
		return enteredLetters;
	}

	/**
	 * A wrong letter does not advance the position, so the same cell waits for the right letter.
	 * Once every position is filled, further letters are only recorded.
	 */
	public void checkResult(char receivedLetter) {
		enteredLetters.add(receivedLetter);
		if (currentLetterCounter <= totalLetterCount - 1) {
			char item = expectedLettersSet[currentLetterCounter];
			if (item != receivedLetter) {
				misplacedLettersCounter++;
				items[currentLetterCounter].showRedMask();
				calculateErrorFactor();
			} else {
				items[currentLetterCounter].hideMask();
				currentLetterCounter++;
				// The word is complete: with no misses it is Know, or NotSure when
				// forceNotSureState was called.
				if (currentLetterCounter >= totalLetterCount) {
					if (misplacedLettersCounter == 0) {
						// wpisalismy bezbłędanie
						CurrentCommand _command = CurrentCommand.Know;
						if (!forceNotSureState) {
							colorizeAllLetters(R.color.worddata_know);
						} else {
							colorizeAllLetters(R.color.worddata_soso);
							_command = CurrentCommand.NotSure;
						}
						if (!playedAuto) {
							playedAuto = true;
							Speequer.getInstance().zenrevioCartByState(
									currentWordData, CardSteps.LANG_1_STEP_2);
						}
						OnResult(_command);
					} else {
						// wpisalismy z błędami
						if (errorsPercentage < 20) {
							// Misses under 20 percent finish as NotSure, and 20 percent or more
							// finish as DontKnow.
							colorizeAllLetters(R.color.worddata_soso);
							if (!playedAuto) {
								playedAuto = true;
								Speequer.getInstance()
										.zenrevioCartByState(currentWordData,
												CardSteps.LANG_1_STEP_2);
							}
							OnResult(CurrentCommand.NotSure);
						} else
							upsDontKnow();
					}
				}
			}
			// Every letter typed inside the word also sends NotSpecified, after any final command
			// sent during this call.
			OnResult(CurrentCommand.NotSpecified);
		}
	}

	private void upsDontKnow() {
		colorizeAllLetters(R.color.worddata_dontknow);
		showAllLetters();
		if (!playedAuto) {
			playedAuto = true;
			Speequer.getInstance().zenrevioCartByState(currentWordData,
					CardSteps.LANG_1_STEP_2);
		}
		OnResult(CurrentCommand.DontKnow);

	}

	/**
	 * setCurrentWordData clears this flag, so this has to be called after the word is set.
	 */
	public void forceNotSureState() {
		forceNotSureState = true;
	}

	private void colorizeAllLetters(int color) {
		for (LetterWithMask item : items) {
			item.colorizeItem(color);
		}

	}

	private void showAllLetters() {
		for (LetterWithMask item : items) {
			item.hideMask();
		}
	}

	/**
	 * Checked on each miss: with 10 letters the third miss gives 30.0, which is above 20, so
	 * DontKnow fires at once and reveals the word; the second miss gives exactly 20.0, which waits
	 * for completion.
	 */
	private void calculateErrorFactor() {
		errorsPercentage = ((misplacedLettersCounter * 100.0) / totalLetterCount);
		if (errorsPercentage > 20.0) {
			upsDontKnow();
		}
	}

	/**
	 * Resets all per-word state. Lang_1 checks getStrWord12WithArticle, and any other language
	 * checks getStrWord11WithArticle. The word must not be empty, or width / totalLetterCount
	 * throws.
	 */
	public void setCurrentWordData(WordData currentWordData,
			LanguageSupport language) {
		playedAuto = false;
		itemPlaceholder.removeAllViews();
		currentLetterCounter = 0;
		misplacedLettersCounter = 0;
		errorsPercentage = 0;
		this.currentWordData = currentWordData;
		if (language == LanguageSupport.Lang_1) {
			expectedLettersSet = this.currentWordData.getStrWord12WithArticle()
					.toCharArray();
		} else {
			expectedLettersSet = this.currentWordData.getStrWord11WithArticle()
					.toCharArray();
		}
		totalLetterCount = expectedLettersSet.length;
		forceNotSureState = false;
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		boolean resize = false;
		// Words over 12 letters get cells sized to split the screen width: 720 px across 15
		// letters gives 48, so each cell is 47 wide; shorter words keep the width from the
		// inflated layout.
		if (totalLetterCount > 12) {
			resize = true;
		}
		int letterSize = width / totalLetterCount;
		items = new LetterWithMask[totalLetterCount];
		enteredLetters.clear();
		for (int i = 0; i < totalLetterCount; i++) {
			LetterWithMask _item = new LetterWithMask(_context);
			if (resize) {
				_item.setWidth(letterSize - 1);
			}
			_item.setLetterValue(String.valueOf(expectedLettersSet[i]));
			items[i] = _item;
			itemPlaceholder.addView(_item);
		}

	}

	public void setResultListener(ResultData resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Stores the context for the letter cells and inflates the layout whose mainLayer view holds
	 * them.
	 */
	private void resolveControls(Context context) {
		this._context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.writing_mask_layout, this);
		itemPlaceholder = (LinearLayout) findViewById(R.id.mainLayer);
	}
}
