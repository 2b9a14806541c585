/*
 * Holds one article as an integer id, its text and an optional sound file. The constructor sets
 * them once, and afterwards they are only read.
 */
package co.zenrevio.android.shared.application.articles;

import java.io.File;

public class Article {
    private int    identifier;
    private String text;
    private File   soundFile;

    public int getIdentifier() {
        return identifier;
    }

    public String getArticleText() {
        return text;
    }

    public File getSoundFile() {
        return soundFile;
    }

    @Override
    public String toString() {
        // A null sound file prints as an empty third field, for example Article(3, text, ).
        return "Article(" + identifier + ", " + text + ", " + (soundFile != null ? soundFile.getAbsolutePath() : "") + ")";
    }

    public Article(int identifier, String text, File soundFile) {
        this.identifier = identifier;
        this.text = text;
        this.soundFile = soundFile;
    }
}
