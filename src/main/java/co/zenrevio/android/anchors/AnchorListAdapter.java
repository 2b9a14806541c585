/*
 * Binds a list of anchors to list rows, reusing each row's child views through a holder kept in
 * the row's tag. For each row it looks up the anchor's word through CardHelper to build a title.
 * It then fills in the vote count, the shortened text, the author and a star ranking. A row click
 * is passed to the registered listener, which is optional; with none set, clicks do nothing.
 */
package co.zenrevio.android.anchors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;

import java.util.List;

import pl.pelroren.zenrevio.items.ZenrevioStarsRatingPresenter;

public class AnchorListAdapter extends ArrayAdapter<Anchor> {

    Context _context;
    int _layoutId;
    List<Anchor> _data = null;
    public interface OnAnchorSelectedListener {
        void onAnchorSelected(Anchor anchor);
    }

    private OnAnchorSelectedListener onAnchorSelectedListener = null;

    /**
     * The same list goes to ArrayAdapter and into _data, and getView reads its anchors from _data.
     */
    public AnchorListAdapter(Context context, int layoutId, List<Anchor> objects) {
        super(context, layoutId, objects);
        _context = context;
        _data = objects;
        _layoutId = layoutId;
    }

    private void OnAnchorSelected(Anchor anchor) {
        if (onAnchorSelectedListener != null)
            onAnchorSelectedListener.onAnchorSelected(anchor);
    }

    public void setOnAnchorSelectedListener(OnAnchorSelectedListener onAnchorSelectedListener) {
        this.onAnchorSelectedListener = onAnchorSelectedListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AnchorHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be created
            // with an Activity context.
            LayoutInflater inflater = ((Activity) _context).getLayoutInflater();

            row = inflater.inflate(_layoutId, parent, false);

            holder = new AnchorHolder();
            holder.title = (TextView) row.findViewById(R.id.anchorTitle);
            holder.value = (TextView) row.findViewById(R.id.anchorValue);
            holder.user = (TextView) row.findViewById(R.id.userName);
            holder.popularity = (TextView) row.findViewById(R.id.anchorPopularity);
            holder.stars = (ZenrevioStarsRatingPresenter) row.findViewById(R.id.zenrevioStarsRatingPresenter);

            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (AnchorHolder) row.getTag();
        }

        Anchor chosen = null;

        if (_data.size() > position - 1) {
            chosen = _data.get(position);
        } else {
            // A blank Anchor has word ID 0, a null value and user, and zero votes.
            chosen = new Anchor();
        }

        final Anchor anchorData = chosen;

        // The listener is set again on every bind, because a recycled row would otherwise report
        // the anchor it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnAnchorSelected(anchorData);
            }
        });


        int wordId = anchorData.getWordID();
        WordData word = CardHelper.get().getWordDataById(wordId);
        String anchorTitle = "";

        // When CardHelper finds no word for the ID, the title stays empty.
        if (word != null) {
            anchorTitle = word.getWord11() + " - " + word.getWord12();
        }

        holder.title.setText(anchorTitle);
        holder.popularity.setText(String.valueOf(anchorData.getVotes()));

        String anchorValue =  anchorData.getValue();
        // Long values are cut to 115 characters plus "...", so a 200-character value shows 118; a
        // missing value shows an empty row.
        if( anchorValue != null && anchorValue.length() > 115 ) {
            anchorValue = anchorValue.substring(0, 115) + "...";
        }
        holder.value.setText(anchorValue);
        holder.user.setText(anchorData.getUser());
        // The average is truncated rather than rounded, so a vote of 3.9 is passed as 3.
        holder.stars.setRanking((int)anchorData.getVote());

        return row;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    static class AnchorHolder {
        TextView title;
        TextView value;
        TextView user;
        TextView popularity;
        ZenrevioStarsRatingPresenter stars;
    }
}
