/*
 * Wraps the activity's WebView as its WebViewClient. It configures the view once, loads the
 * activity's main website and keeps an isLoading flag that is set when a load starts and cleared
 * in onPageFinished. Link clicks pass through shouldOverrideUrlLoading, and page finishes and load
 * errors are reported back to the activity. The activity also drives visibility and back-history
 * navigation through the public methods.
 */
package co.zenrevio.android.components.webapplication.views;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import co.zenrevio.android.components.webapplication.WebApplicationActivity;
import co.zenrevio.android.shared.application.R;

public class WebApplicationActivityWebView extends WebViewClient {
	private WebApplicationActivity activity;
	private WebView mWebView;
	
	/**
	 * True from the start of a main-site load or an accepted link until onPageFinished;
	 * stopLoadingAndRememberLastAddress leaves it unchanged.
	 */
	private boolean isLoading;
	// constructors
	// -----------------------------------------------------------------------------------

	public WebApplicationActivityWebView(WebApplicationActivity activity) {
		super();
		this.activity = activity;
		mWebView = (WebView) activity.findViewById(R.id.web_activity_webview);
		prepareWebView();
	}

	// private methods
	// -----------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------

	private void prepareWebView() {
		// Registering this object as the client is what routes link clicks, page finishes and
		// errors to the overrides below.
		mWebView.setWebViewClient(this);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setFixedFontFamily("Arial");
		mWebView.getSettings().setFantasyFontFamily("Arial");
	}


	
	

	
	
	

	public void loadMainWebsite() {
		isLoading = true;
		mWebView.loadUrl(activity.getMainWebsiteUrl());
	}

	

	public void makeViewInactiveDueToNoInternet() {
		mWebView.setVisibility(View.GONE);	
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void stopLoadingAndRememberLastAddress() {
		// The flag stays set as the record of the stopped load, so loadLastFromHistory starts it
		// again when the activity resumes.
		mWebView.stopLoading();
	}





	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		// Only a URL containing the activity's blocked URL part is loaded here, with the view
		// hidden and the activity told that a load started; returning true in every case means any
		// other URL is not loaded at all.
		if(url.contains(activity.getBlockedUrlPart())){
			isLoading = true;
			mWebView.setVisibility(View.GONE);
			activity.notifyAboutWebPageLoadingStart();
			view.loadUrl(url);			
		}
		return true;
	}


	@Override
	public void onPageFinished(WebView view, String url) {
		isLoading = false;
		activity.notifyAboutWebPageLoaded();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Any load error shows a short toast; an error on another page restarts from the main
		// website, which also sets isLoading again, and one on the main website itself is left.
		Toast.makeText(activity, "Loading error...", Toast.LENGTH_SHORT).show();
		if (!activity.getMainWebsiteUrl().equals(failingUrl)) {
			loadMainWebsite();
		}
	}

	public boolean isFirstPage() {
		// A page counts as the first one exactly when the WebView has no back history.
		boolean result = true;
		if(mWebView.canGoBack()){
			result = false;
		}else if(!mWebView.canGoBack()){
			
		}	
		return result;		
	}

	public void makeViewActiveDueToNoInternet() {
		mWebView.setVisibility(View.VISIBLE);
	}

	public void loadLastFromHistory() {
		mWebView.reload();		
	}

	public void loadPreviousFromHistory() {
		// The guard keeps goBack from running on the first page, so the call does nothing there.
		if(!isFirstPage()){
			mWebView.goBack();		
		}
	}

	
	


	

	
}
