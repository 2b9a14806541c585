/*
 * Holds one anchor's word ID, anchor ID, text, author, average vote and vote count. It can be
 * built from a JSON object, from a database cursor row or from explicit values. The JSON and
 * cursor constructors both read the added time as seconds and turn it into a Date.
 * calculateNewVoteValues folds one more vote into the stored average and count.
 */
package co.zenrevio.android.anchors;

import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa reprezentuj¹ca pojedynczy anchor
 */
public class Anchor {
    private int wordID;
    private int anchorID;
    private String value;
    private Date added;
    private String user;
    private double vote;
    private int votes;

    /**
     * Reads each key in turn. If a key is missing or has the wrong type, the JSONException is
     * printed, and every field after that point, including added, keeps its default of 0 or null.
     */
    public Anchor(JSONObject jsonObject) {
        try {
            wordID = jsonObject.getInt("wordID");
            anchorID = jsonObject.getInt("anchorID");
            value = jsonObject.getString("value");
            user = jsonObject.getString("user");
            vote = jsonObject.getDouble("vote");
            votes = jsonObject.getInt("votes");

            long addedValue = jsonObject.getLong("added");

            Calendar addedDate = Calendar.getInstance();
            // The stored value is in seconds, and the long product gives milliseconds: 1500
            // becomes 1500000.
            addedDate.setTimeInMillis(1000 * addedValue);

            added = addedDate.getTime();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a running mean by rebuilding the total from the old mean. With vote 4.0, votes 3 and
     * newVote 1, the total is 13, votes becomes 4 and vote becomes 3.25. With votes 0, the result
     * is just newVote.
     */
    public void calculateNewVoteValues( int newVote){
        double v = vote * votes + newVote;
        votes++;
        vote =  v / votes;
    }

    public Anchor() {
    }

    /**
     * Columns are read by fixed index, so the query must return anchorID at 4, wordID at 5, votes
     * at 6, added at 7, vote at 8, value at 9 and user at 10.
     */
    public Anchor(Cursor cursor) {
        wordID = cursor.getInt(5);
        anchorID = cursor.getInt(4);
        value = cursor.getString(9);
        user = cursor.getString(10);
        vote = cursor.getDouble(8);
        votes = cursor.getInt(6);

        long addedValue = cursor.getLong(7);

        Calendar addedDate = Calendar.getInstance();
        addedDate.setTimeInMillis(1000 * addedValue);

        added = addedDate.getTime();
    }

    public int getWordID() {
        return wordID;
    }

    public void setWordID(int wordID) {
        this.wordID = wordID;
    }

    public int getAnchorID() {
        return anchorID;
    }

    public void setAnchorID(int anchorID) {
        this.anchorID = anchorID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public double getVote() {
        return vote;
    }

    public void setVote(double vote) {
        this.vote = vote;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public Anchor(int wordID, int anchorID, String value, Date added, String user, double vote, int votes) {
        this.wordID = wordID;
        this.anchorID = anchorID;
        this.value = value;
        this.added = added;
        this.user = user;
        this.vote = vote;
        this.votes = votes;


    }
}
