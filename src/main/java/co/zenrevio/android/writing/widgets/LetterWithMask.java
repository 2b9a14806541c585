/*
 * Shows one letter cell: a mask image over an auto-resizing text view that starts hidden, so the
 * cell looks blank until hideMask reveals the letter. WritingMaskControl creates one cell per
 * expected character, then flashes, reveals and recolors it as input is checked.
 */
package co.zenrevio.android.writing.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.zenrevio.android.components.widget.AutoResizeTextView;
import co.zenrevio.android.shared.application.R;

public class LetterWithMask extends RelativeLayout {

	private AutoResizeTextView letterView;
	private ImageView maskView;
	private Context context;

	public LetterWithMask(Context context) {
		super(context);
		this.context = context;
		resolveItems();
	}

	public void setWidth(int width) {
		this.setLayoutParams(new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Swaps to the red mask and posts the plain mask back 300 ms later on a Handler bound to the
	 * calling thread's looper, so this must run on a thread that has one, normally the UI thread.
	 */
	public void showRedMask() {
		maskView.setImageResource(R.drawable.ico_mask_red);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				maskView.setImageResource(R.drawable.ico_mask);
			}
		}, 300);

	}

	public LetterWithMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		resolveItems();
	}

	public LetterWithMask(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resolveItems();
	}

	public void hideMask() {
		maskView.setVisibility(GONE);
		letterView.setVisibility(VISIBLE);

	}

	public void setMaskIcon(int drawableInt) {
		maskView.setImageResource(drawableInt);
	}

	/**
	 * The text is reset to white here, so any color from colorizeItem lasts only until the next
	 * value is set.
	 */
	public void setLetterValue(String letter) {
		letterView.setTextColor(Color.WHITE);
		letterView.setText(letter);

	}

	/**
	 * Compares resource ids, not color values; any other id leaves the current text color
	 * unchanged.
	 */
	public void colorizeItem(int colorId) {
		if (colorId == R.color.worddata_dontknow) {
			letterView.setTextColor(Color.rgb(255, 2, 4));
		} else if (colorId == R.color.worddata_know) {
			letterView.setTextColor(Color.rgb(0, 230, 0));
		} else if (colorId == R.color.worddata_soso) {
			letterView.setTextColor(Color.rgb(0, 127, 255));
		}

	}

	/**
	 * The cell inflates into itself, so the child views exist only after this runs; each
	 * constructor stores context first because the inflater comes from it.
	 */
	private void resolveItems() {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.letter_with_mask_view, this);
		this.maskView = (ImageView) findViewById(R.id.maskView);
		maskView.setImageResource(R.drawable.ico_mask);
		this.letterView = (AutoResizeTextView) findViewById(R.id.letterView);
		letterView.setVisibility(GONE);

	}
}
