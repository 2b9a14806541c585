package co.zenrevio.android.components.webapplication.views;

import android.widget.RelativeLayout;

import co.zenrevio.android.components.webapplication.WebApplicationActivity;
import co.zenrevio.android.shared.application.R;

/**
 * Toggles the waiting overlay that is found by id in the activity layout.
 */
public class WebApplicationProgressLayout {

	// fields
	// ------------------------------------------------------------------------------------------------------------------

	private WebApplicationActivity activity;
	private RelativeLayout parent;

	// constructors
	// ------------------------------------------------------------------------------------------------------------------

	public WebApplicationProgressLayout(WebApplicationActivity activity) {
		super();
		this.activity = activity;
		parent = (RelativeLayout) activity.findViewById(R.id.web_activity_progress_waiting);
	}

	// public methods
	// ------------------------------------------------------------------------------------------------------------------

	public void showProgressBar() {
		// Exceptions, such as a null parent when the view was not found, are swallowed so callers
		// never see them.
		try {
			parent.setVisibility(RelativeLayout.VISIBLE);
		} catch (Exception e) {
			// too bad we can't do anything, but we can try to...
		}
	}

	public void hideProgressBar() {
		try {
			// INVISIBLE rather than GONE, so the overlay still takes its layout space.
			parent.setVisibility(RelativeLayout.INVISIBLE);
		} catch (Exception e) {
			// too bad we can't do anything, but we can try to...
		}
	}

}
