/*
 * Builds and holds the three view helpers of a web application activity: the web view wrapper, the
 * progress overlay and the no-internet retry overlay. Each helper looks up its views with
 * findViewById when it is constructed, so this object has to be created after the activity's
 * layout is in place. Callers then reach the helpers through the getters.
 */
package co.zenrevio.android.components.webapplication.viewbase;

import co.zenrevio.android.components.webapplication.WebApplicationActivity;
import co.zenrevio.android.components.webapplication.views.WebApplicationActivityWebView;
import co.zenrevio.android.components.webapplication.views.WebApplicationInternetRetryLayout;
import co.zenrevio.android.components.webapplication.views.WebApplicationProgressLayout;

public class WebApplicationActivityViews {
	private WebApplicationActivity activity;
	private WebApplicationActivityWebView webView;
	private WebApplicationProgressLayout progressBar;
	private WebApplicationInternetRetryLayout internetRetry;
	
	//constructors

	public WebApplicationActivityViews(WebApplicationActivity mainApplicationActivity) {
		activity = mainApplicationActivity;
		webView = new WebApplicationActivityWebView(activity);
		progressBar = new WebApplicationProgressLayout(activity);
		internetRetry = new WebApplicationInternetRetryLayout(activity);
	}	
	

	public WebApplicationActivityWebView getWebView() {
		return webView;
	}


	public WebApplicationProgressLayout getProgressBar() {
		return progressBar;
	}


	public WebApplicationInternetRetryLayout getInternetRetry() {
		return internetRetry;
	}
	

}
