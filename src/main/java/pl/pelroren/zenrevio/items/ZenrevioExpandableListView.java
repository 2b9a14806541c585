/*
 * ExpandableListView that reports finger movement to an optional listener before the normal touch
 * handling runs.
 */
package pl.pelroren.zenrevio.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class ZenrevioExpandableListView extends ExpandableListView {

	private ScrollViewListener scrollViewListener = null;

	public interface ScrollViewListener {

		void onScrollChanged(ZenrevioExpandableListView scrollView, int x, int y, int oldx, int oldy);

	}

	public ZenrevioExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZenrevioExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZenrevioExpandableListView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * On each ACTION_MOVE the listener receives the touch's y position within the view as y, with
	 * x, oldx and oldy all 0; this value is not a scroll offset. Every event, moves included,
	 * still goes to the standard handling, and its result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			double offsetY = ev.getY();
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(this, 0, (int) (offsetY), 0, 0);
			}
			result = super.onTouchEvent(ev);
		} else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}
}
