/*
 * Controls the overlay shown when there is no internet connection. It finds the overlay's text,
 * button and container in the activity and makes itself the click listener for the container and
 * the button. Showing and hiding each re-check connectivity first, and any click on the overlay is
 * forwarded to the activity as a retry request.
 */
package co.zenrevio.android.components.webapplication.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenrevio.android.components.webapplication.WebApplicationActivity;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;

public class WebApplicationInternetRetryLayout implements View.OnClickListener {

	// fields
	// ------------------------------------------------------------------------------------------------------------------

	private WebApplicationActivity activity;
	private TextView textView;
	private ImageButton button;
	private RelativeLayout parent;

	// constructors
	// ------------------------------------------------------------------------------------------------------------------

	public WebApplicationInternetRetryLayout(WebApplicationActivity activity) {
		super();
		this.activity = activity;
		textView = (TextView) activity.findViewById(R.id.web_activity_no_internet_text_info);
		button = (ImageButton) activity.findViewById(R.id.web_activity_no_internet_info_button);
		parent = (RelativeLayout) activity.findViewById(R.id.web_activity_no_internet_info_layout);
		setOnClickListeners();
	}

	// private methods
	// ------------------------------------------------------------------------------------------------------------------

	private void setOnClickListeners() {
		parent.setOnClickListener(this);
		button.setOnClickListener(this);
		parent.setOnClickListener(this);
	}

	// public methods
	// ------------------------------------------------------------------------------------------------------------------

	public void showNoInternetInformation() {
		try {
			// The overlay is only shown while AndroidNetworkUtilities reports no connection; an
			// exception from the check is swallowed, and the overlay then stays as it was.
			if (!AndroidNetworkUtilities.isInternet()) {
				parent.setVisibility(RelativeLayout.VISIBLE);
				setOnClickListeners();
			}	
		} catch (Exception e) {
			// too bad we can't do anything, but we can try to...
		}
		
	}

	public void hideNoInternetInformation() {
		try {
			if (AndroidNetworkUtilities.isInternet()) {
				// Hiding uses INVISIBLE, so the overlay keeps its place in the layout, and it
				// stays up while the connection check still reports no internet.
				parent.setVisibility(RelativeLayout.INVISIBLE);
			}
		} catch (Exception e) {
			// too bad we can't do anything, but we can try to...
		}
	}

	@Override
	public void onClick(View v) {
		// The retry request reaches the activity after makeAnyNeededAnimation, whichever of the
		// registered views was clicked.
		makeAnyNeededAnimation(v);
		activity.informAboutNoInternetRetryClick();		
	}

	private void makeAnyNeededAnimation(View v) {
		
		
		
	}

}
