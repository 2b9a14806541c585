/*
 * Five-star rating row. It inflates a layout, finds the buttons rankingStar1 to rankingStar5 by
 * resource name in the application's package, and gives each a click handler holding its 1-based
 * rating. A click notifies the OnRatingListener and repaints the stars only when self-rating is
 * enabled; setRanking repaints them from code.
 */
package pl.pelroren.zenrevio.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.ZenrevioApplication;

public class ZenrevioStarsRatingPresenter extends LinearLayout {

	private int starRed = R.drawable.anch_star_red;
	private int starGrey = R.drawable.anch_star_gray;
	private boolean _selfRating = false;
	private OnRatingListener onRating = null;

	public interface OnRatingListener {
		void onRating(int rating);
	}

	/**
	 * New star drawables take effect only at the next repaint.
	 */
	public void setStarRed(int starRed) {
		this.starRed = starRed;
	}

	/**
	 * Resets stars to default value(0)
	 */
	public void refreshStars() {
		this.setAllGray();
		this.setRanking(0);
	}

	public void setStarGrey(int starGrey) {
		this.starGrey = starGrey;
	}

	public void setSelfRatingEnabled(boolean selfRating) {
		this._selfRating = selfRating;
	}

	public void setOnRating(OnRatingListener onRating) {
		this.onRating = onRating;
	}

	private void OnRating(int rating) {
		if (onRating != null) {
			onRating.onRating(rating);
		}
	}

	public ZenrevioStarsRatingPresenter(Context context, AttributeSet attrs) {
		super(context, attrs);

		resolveItemsFromView(context);
	}

	public ZenrevioStarsRatingPresenter(Context context) {
		super(context);
		resolveItemsFromView(context);

	}

	private void resolveItemsFromView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ranking_star_presenter_view, this);

		// _buttons can be filled here although it is declared further down, because field
		// initializers run before the constructor body.
		for (int i = 1; i < 6; i++) {
			String resName = "rankingStar" + String.valueOf(i);
			int itemId = this.getResources().getIdentifier(resName, "id", ZenrevioApplication.getCurrentApplicationPackageName());

			_buttons[i - 1] = (ImageButton) this.findViewById(itemId);
			_buttons[i - 1].setOnClickListener(new StarClicked(i));
		}

		setAllGray();
	}

	ImageButton[] _buttons = new ImageButton[5];
	int currRating = 0;

	private class StarClicked implements View.OnClickListener {

		int _rating = 0;

		public StarClicked(int rating) {
			_rating = rating;
		}

		@Override
		public void onClick(View v) {
			OnRating(_rating);
			currRating = _rating;
			if (_selfRating) {
				setRanking(_rating);
			}
		}

	}

	private void setAllGray() {
		for (ImageButton button : _buttons) {
			button.setImageResource(starGrey);
		}
	}

	 
	/**
	 * Greys all stars, stores the requested ranking unclamped in currRating, then paints the first
	 * ranking stars red, capped at five. setRanking(7) stores 7 and paints all five red; zero or a
	 * negative value leaves every star grey.
	 */
	public void setRanking( int ranking) {

		setAllGray();
 
		currRating = ranking;
		if (ranking > _buttons.length) {
			ranking = _buttons.length;
		}
		for (int i = 0; i < ranking; i++) {
			_buttons[i].setImageResource(starRed);
		}

	}

}
