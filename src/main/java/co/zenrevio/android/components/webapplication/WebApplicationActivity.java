/*
 * Abstract activity that hosts a web view inside a container given by its subclass and drives it
 * from the base activity's lifecycle hooks. afterCreate sets the layout, fills the container with
 * web_application_layout, wraps the views and then either loads the main site or shows a
 * no-internet message. Pausing stops an unfinished load and remembers its address, and afterShow
 * reloads it. Back walks the web history before default handling. Callbacks from the views and
 * connectivity changes update the progress bar and message. Subclasses supply the container,
 * layout id, main URL and blocked URL part.
 */
package co.zenrevio.android.components.webapplication;

import android.view.KeyEvent;
import android.widget.LinearLayout;

import co.zenrevio.android.components.webapplication.viewbase.WebApplicationActivityViews;
import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;

public abstract class WebApplicationActivity extends BaseZenrevioActivity
{
	private WebApplicationActivityViews mainViews;
	
	@Override
	protected void afterCreate()
	{
		// The content view must be set before the subclass container can be looked up. The web
		// layout must be inflated before prepareViews wraps its views.
		setContentView(getContentViewLayoutId());
		appendWebViewIntoContainer();
		
		prepareViews();
		showProgressBarForPageLoad();
		checkInternetConnectionAndShowMessageIfNotAvailable();
		performLoadWebsiteIfInternetAllows();
	}

	private void appendWebViewIntoContainer()
	{
		LinearLayout contentLayout = getWebApplicationContentView();
		// Clearing first leaves only the web layout in the container.
		contentLayout.removeAllViews();
		
		getLayoutInflater().inflate(R.layout.web_application_layout, contentLayout);
	}
	
	@Override
	protected void afterShow()
	{
		loadLastPageInHistory();
	}
	
	@Override
	protected void beforePause()
	{
		clearTheWebsiteAndRememberBeforePause();
	}
	
	@Override
	protected void beforeStop()
	{
		hideProgressIfShowing();
		hideNoInternetIfShowing();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Short-circuits: default handling runs only when the web view is on its first
				// page.
				consumed = checkIfWebHasHistoryAndMakeBackOrReturnFalse() || super.onKeyDown(keyCode, event);
				break;
			default:
				consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	private void prepareViews()
	{
		mainViews = new WebApplicationActivityViews(this);
	}
	
	private void showProgressBarForPageLoad()
	{
		mainViews.getProgressBar().showProgressBar();
	}
	
	/**
	 * Sets the message and the web view's active state to match the current connection.
	 */
	private void checkInternetConnectionAndShowMessageIfNotAvailable()
	{
		if (!AndroidNetworkUtilities.isInternet())
		{
			mainViews.getInternetRetry().showNoInternetInformation();
			mainViews.getWebView().makeViewInactiveDueToNoInternet();
			return;
		}
		mainViews.getInternetRetry().hideNoInternetInformation();
		mainViews.getWebView().makeViewActiveDueToNoInternet();
	}
	
	/**
	 * When offline, nothing loads; it only refreshes the no-internet message.
	 */
	private void performLoadWebsiteIfInternetAllows()
	{
		if (AndroidNetworkUtilities.isInternet())
		{
			mainViews.getWebView().loadMainWebsite();
			return;
		}
		checkInternetConnectionAndShowMessageIfNotAvailable();
	}
	
	private void hideProgressIfShowing()
	{
		mainViews.getProgressBar().hideProgressBar();
	}
	
	private void hideNoInternetIfShowing()
	{
		mainViews.getInternetRetry().hideNoInternetInformation();
	}
	
	/**
	 * Acts only while the web view still reports loading, which a pause interrupted.
	 */
	public void loadLastPageInHistory()
	{
		if (mainViews.getWebView().isLoading())
		{
			mainViews.getWebView().loadLastFromHistory();
		}
	}
	
	private void clearTheWebsiteAndRememberBeforePause()
	{
		if (mainViews.getWebView().isLoading())
		{
			mainViews.getWebView().stopLoadingAndRememberLastAddress();
		}
	}
	
	private boolean checkIfWebHasHistoryAndMakeBackOrReturnFalse()
	{
		boolean eventConsumed;
		if (mainViews.getWebView().isFirstPage())
		{
			eventConsumed = false;
		}
		else
		{
			loadPreviousPage();
			eventConsumed = true;
		}
		return eventConsumed;
	}
	
	private void loadPreviousPage()
	{
		// Stops an unfinished load first, so the history step is not overtaken by it.
		if (mainViews.getWebView().isLoading())
		{
			mainViews.getWebView().stopLoadingAndRememberLastAddress();
		}
		mainViews.getWebView().loadPreviousFromHistory();
	}
	
	public void informAboutNoInternetRetryClick()
	{
		performLoadWebsiteIfInternetAllows();
		// Retry loads the page when online, then updates the no-internet message to the current
		// connection state.
		checkInternetConnectionAndShowMessageIfNotAvailable();
	}
	
	public void notifyAboutWebPageLoaded()
	{
		hideProgressIfShowing();
		// Marks the web view active again once a page finishes loading.
		mainViews.getWebView().makeViewActiveDueToNoInternet();
	}
	
	public void notifyAboutWebPageLoadingStart()
	{
		showProgressBarForPageLoad();
	}
	
	@Override
	public void notifyAboutInternetAvailablityChange()
	{
		checkInternetConnectionAndShowMessageIfNotAvailable();
	}
	
	public abstract LinearLayout getWebApplicationContentView();
	public abstract int getContentViewLayoutId();
	public abstract String getMainWebsiteUrl();
	public abstract String getBlockedUrlPart();
}
