/*
 * Keeps a TextView's text inside its padded bounds by stepping the pixel size down from the size
 * the view had when built, and checks again whenever the text or the view size changes.
 */
package co.zenrevio.android.components.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Captured once, and later setTextSize calls leave it alone, so shorter text can grow back
		// to the full size.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// Before the first layout getWidth is 0 and the resize returns early, so onSizeChanged
		// does the first fit.
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(w, h);
	}

	private void resizeText(int width, int height) {
		int w = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int h = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		if (maxTextSize <= 0 || w <= 0 || h <= 0 || text == null || text.length() == 0) {
			return;
		}
		int maxLines = getMaxLines();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Tries sizes 1 px apart, starting from the maximum: with 40 px, where 32 fits, nine
		// layouts are built.
		while (size > 1) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			if (layout.getHeight() <= h && (maxLines < 0 || layout.getLineCount() <= maxLines)) {
				break;
			}
			size--;
		}
		// Set only when the size differs, since setTextSize lays the view out again.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
