/*
 * Binds this service to the Play Store in-app billing service when it is created and hands the
 * resulting IInAppBillingService to BillingHelper once connected. onCreate calls bindNewService,
 * which binds only while mService is null. onServiceConnected then stores the interface and
 * instantiates the helper, and onServiceDisconnected stops the helper and clears mService.
 * onDestroy unbinds only while mService is set, and onBind returns null, so no client can bind to
 * this service itself.
 */
package pl.pelroren.zenrevio.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import co.zenrevio.android.shared.application.controls.Logs;

import com.android.vending.billing.IInAppBillingService;

import pl.pelroren.billinghelper.BillingHelper;

public class BillingService extends Service implements android.content.ServiceConnection {
    private static final String TAG = "BillingService";
    private IInAppBillingService mService;

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.log("BUY SERVICE: Service starting with onCreate");
        bindNewService();
    }

    /**
     * Bind to the billing service if it is not bound yet.
     */
    private void bindNewService(){
        if(mService==null)
        {
            bindToNotNullService();
        }
    }

    private void bindToNotNullService()
    {
        try
        {
            Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package limits the implicit intent to the com.android.vending app, so
            // only that app can answer the bind.
            bindIntent.setPackage("com.android.vending");
            boolean bindResult = bindService(bindIntent, this, Context.BIND_AUTO_CREATE);
            logBindResult(bindResult);
        }
        catch (Exception e)
        {
            // Any exception from bindService, such as a SecurityException, is logged rather than
            // rethrown, which leaves mService null.
            Logs.log("Market Billing Service could not be bound. SecurityException: " + e);
            Logs.error(e);
        }
    }

    private void logBindResult(boolean bindResult)
    {
        if(bindResult)
        {
            Logs.log("Market Billing Service Successfully Bound");
        }
        else
        {
            Logs.log("Market Billing Service could not be bound.");
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logs.log("BUY: Market Billing Service Connected.");
        mService = IInAppBillingService.Stub.asInterface(service);
        BillingHelper.instantiateHelper(getBaseContext(),mService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingHelper.stopBillingService();
        mService=null;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {

        if (mService != null)
        {
            unbindService(this);
        }
        super.onDestroy();
    }
}
