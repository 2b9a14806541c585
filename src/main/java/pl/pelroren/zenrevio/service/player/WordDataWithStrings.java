package pl.pelroren.zenrevio.service.player;

import android.text.Spanned;

import co.zenrevio.android.shared.application.cards.WordData;

/**
 * Helper class used by timer to progress the move between words in processed card.
 * It is used due to the fact, that not all displayed Strings are present in the file. Needs to preprocess
 * cards to create String subClasses
 */
public class WordDataWithStrings {
    private int position;
    private WordData wordData;
    /**
     * Built ahead of time, because the file does not hold every String that is displayed.
     */
    private Spanned[] wordStrings;

    /**
     * The array reference is stored as given, so later changes by the caller show up here.
     */
    public WordDataWithStrings(int position,WordData currentWordData, Spanned[] currentWordStrings) {
        setPosition(position);
        setWordData(currentWordData);
        setWordStrings(currentWordStrings);
    }

    public WordData getWordData() {
        return wordData;
    }

    public void setWordData(WordData wordData) {
        this.wordData = wordData;
    }

    public Spanned[] getWordStrings() {
        return wordStrings;
    }

    public void setWordStrings(Spanned[] wordStrings) {
        this.wordStrings = wordStrings;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
