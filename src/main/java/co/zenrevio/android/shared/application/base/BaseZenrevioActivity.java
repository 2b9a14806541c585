/*
 * Base for the app's screens: it wraps each Android lifecycle callback with shared setup, logging
 * and analytics, and gives subclasses hook points. onCreate hides the title, installs the
 * typeface-aware inflater and reinitialises CardHelper except on start activities. It then calls
 * afterCreate and reads campaign data from the launching intent. onResume and onPause register or
 * clear the current activity with the application and start or stop both trackers. The
 * setContentView overrides reapply fonts to each new view tree.
 */
package co.zenrevio.android.shared.application.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import co.zenrevio.android.components.widget.TypefaceManager;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.controls.EasyCustomTrackerController;
import co.zenrevio.android.shared.application.controls.Logs;

import com.google.analytics.tracking.android.EasyTracker;

public abstract class BaseZenrevioActivity extends Activity {
    protected abstract void afterCreate();

    protected abstract void afterShow();

    protected abstract void beforePause();

    protected abstract void beforeStop();

    public abstract void notifyAboutInternetAvailablityChange();

    public abstract Class<? extends BaseZenrevioActivity> getActivityClass();

    public abstract BaseZenrevioActivity getActivity();
    public abstract Context getContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this precedes afterCreate,
        // where subclasses set their layouts.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Done before afterCreate so layouts inflated there already get the custom fonts.
        TypefaceManager.updateLayoutInflater(getLayoutInflater(), this);
        Logs.log("ZENREVIO LIFECYCLE: onCreate for Activity: " + getActivityClass().getSimpleName());
        // Start activities skip the CardHelper reinitialisation.
        if (!(this instanceof BaseZenrevioStartActivity)) {
            CardHelper.get().reInitializeClass();
        }
        afterCreate();

        // Easy Tracker stuff
        Intent intent = getIntent();
     // The intent used to start your activity is available in getIntent().
        Uri data = intent.getData();
        EasyTracker.getInstance().setContext(this);
        if(data != null)
        {
        	// utm_source takes priority and sets the campaign from the URI path; a referrer
        	// parameter is used only without it.
        	if (data.getQueryParameter("utm_source") != null) {
        		EasyTracker.getTracker().setCampaign(data.getPath());
        	}else if(data.getQueryParameter("referrer") != null)
        	{
        		EasyTracker.getTracker().setReferrer(data.getQueryParameter("referrer"));
        	}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenrevioApplication.setCurrentActivity(getActivity());
        // Pairs with activityStop in onPause, while onStart and onStop make a second start/stop
        // pair.
        EasyTracker.getInstance().activityStart(getActivity());
        EasyCustomTrackerController.resume();
        Logs.log("ZENREVIO LIFECYCLE: onResume for Activity: " + getActivityClass().getSimpleName());
        afterShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // beforePause runs while this activity is still the application's current one, before it
        // is cleared.
        beforePause();
        ZenrevioApplication.setCurrentActivity(null);
        EasyTracker.getInstance().activityStop(getActivity());
        EasyCustomTrackerController.pause();
        Logs.log("ZENREVIO LIFECYCLE: onPause for Activity: " + getActivityClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logs.log("ZENREVIO LIFECYCLE: onStart for Activity: " + getActivityClass().getSimpleName());
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        Logs.log("ZENREVIO LIFECYCLE: onStop for Activity: " + getActivityClass().getSimpleName());
        // beforeStop runs before super.onStop.
        beforeStop();
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        Logs.log("ZENREVIO LIFECYCLE: onDestroy for Activity: " + getActivityClass().getSimpleName());
        super.onDestroy();
    }

    public static Handler getHandler()
    {
        // Each call returns a new Handler bound to the calling thread's Looper, so a thread
        // without a Looper throws here.
        return new Handler();
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The font pass walks the whole decor view, not only the inflated layout.
        TypefaceManager.updateLayoutFont(getWindow().getDecorView());
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        TypefaceManager.updateLayoutFont(view);
    }
    
    @Override
    public void setContentView(View view) {
         super.setContentView(view);
         TypefaceManager.updateLayoutFont(view);
    }
    
    /**
     * For refreshing fonts after views are added without going through setContentView.
     */
    protected void updateLayoutFont() {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            TypefaceManager.updateLayoutFont(decorView);
        }
    }
}
