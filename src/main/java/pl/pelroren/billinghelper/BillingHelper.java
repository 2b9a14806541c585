/*
 * Wraps one statically held Google Play in-app billing service connection, using API version 3 and
 * the "inapp" item type, to check billing support, start a purchase and list the product IDs the
 * user owns. instantiateHelper has to hand over a bound service before the other calls can reach
 * the store, and stopBillingService clears it again. getBoughtLevels reads the purchases bundle
 * and passes it to prepareItems. prepareItems logs the product-ID list and the purchase-data list,
 * then returns the product IDs, or an empty list when the store gives none.
 */
package pl.pelroren.billinghelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.controls.Logs;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import pl.pelroren.zenrevio.service.Consts;

public class BillingHelper {

	private static final String TAG = "BillingService";
	/**
	 * Request code passed to startIntentSenderForResult; the calling activity gets it back as the
	 * requestCode when the purchase flow reports its result.
	 */
	private static final int BILLING_FINISH = 1001;

	// The Android direct service connection
	private static IInAppBillingService mService;

	/**
	 * Keeps the bound service for all later calls.
	 */
	public static void instantiateHelper(Context parent, IInAppBillingService _service) {
		mService = _service;

	}

	/**
	 * Returns true only when the service exists and answers RESULT_OK for API version 3 and the
	 * "inapp" type. A missing service or a RemoteException gives false after logging.
	 */
	public static boolean isBillingSupported() {
		boolean result = false;

		// Check, if the service is successfully instantiated already
		if (mService != null) {
			try {

				int response = mService.isBillingSupported(3, ZenrevioApplication.getCurrentApplicationPackageName(),
						"inapp");
				Logs.log("isBillingSupported response was: " + Consts.ResponseCode.valueOf(response));

				// true = billing is supported,
				// false = billing is not supported
				if (Consts.ResponseCode.RESULT_OK.equals(Consts.ResponseCode.valueOf(response))) {
					result = true;
				}

			} catch (RemoteException e) {
				Logs.log("isBillingSupported response was: " + "RemoteException");
				Logs.error(e);
			}
		} else {
			Logs.log("isBillingSupported response was: " + "BillingService.mService = null");
		}

		return result;
	}

	/**
	 * Asks the service for a buy intent for the given product ID with an empty developer payload,
	 * then starts it so the activity's result arrives under BILLING_FINISH. Every failure,
	 * including a null service or a bundle without BUY_INTENT, is only logged, so the caller gets
	 * no return value or exception.
	 */
	public static void requestPurchase(Activity contxt, String purchase_id) {

		try {
			Bundle b = mService.getBuyIntent(3, ZenrevioApplication.getCurrentApplicationPackageName(), purchase_id,
					"inapp", "");
			PendingIntent buyIntent = (PendingIntent) b.get("BUY_INTENT");
			// The empty Intent adds no fill-in values, and the flags, flag mask and extra flags
			// are all zero.
			contxt.startIntentSenderForResult(buyIntent.getIntentSender(), BILLING_FINISH, new Intent(), Integer.valueOf(0),
					Integer.valueOf(0), Integer.valueOf(0));

		} catch (RemoteException e) {
			Logs.log("Failed, internet error maybe");

			// Logging the support state makes one more service call after the failed one.
			Logs.log("Billing supported: " + isBillingSupported());
			Logs.error(e);
		} catch (IntentSender.SendIntentException e) {
			Logs.error(e);
		} catch (Exception e) {
			Logs.error(e);
		}
	}

	public static void stopBillingService() {
		mService = null;
		Logs.log("Stopping Service");

	}

	/**
	 * Returns the owned product IDs from getPurchases. The result is an empty list when the
	 * response code is not 0 or a RemoteException occurs. An empty continuation token is sent and
	 * no later token is followed.
	 */
	public static ArrayList<String> getBoughtLevels() {

		try {
			Bundle ownedItems = mService.getPurchases(3, ZenrevioApplication.getCurrentApplicationPackageName(),
					"inapp", "");
			// 0 is the billing API's OK response code.
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				return prepareItems(ownedItems);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return new ArrayList<String>();
	}

	private static ArrayList<String> prepareItems(Bundle ownedItems) {
		ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		logBoughtAnswer(ownedSkus, purchaseDataList);
		return checkIfNotNullOwnedItemsListFromMarket(ownedSkus);

	}

	private static ArrayList<String> checkIfNotNullOwnedItemsListFromMarket(ArrayList<String> ownedSkus) {
		if (ownedSkus == null)
			return new ArrayList<String>(); // null pointer excpetion correction
		else
			return ownedSkus;
	}

	private static void logBoughtAnswer(ArrayList<String> ownedSkus, ArrayList<String> purchaseDataList) {
		logBoughtAnswerSkus(ownedSkus);

		logBoughtAnswerData(purchaseDataList);
	}

	private static void logBoughtAnswerData(ArrayList<String> purchaseDataList) {
		if (purchaseDataList != null) {

			logOwnedpurchaseDataList(purchaseDataList);
		} else {
			Logs.log("INAPP_PURCHASE_DATA_LIST is null!");
		}
	}

	private static void logBoughtAnswerSkus(ArrayList<String> ownedSkus) {
		if (ownedSkus != null) {

			logOwnedItemsAnswer(ownedSkus);
		} else {
			Logs.log("INAPP_PURCHASE_ITEM_LIST is null!");
		}
	}

	private static void logOwnedpurchaseDataList(ArrayList<String> purchaseDataList) {
		for (String purchaseData : purchaseDataList) {

			Logs.log("Purchase data item: " + purchaseData);
		}
	}

	private static void logOwnedItemsAnswer(ArrayList<String> ownedSkus) {
		for (String ownedSku : ownedSkus) {

			Logs.log("Purchase data skus: " + ownedSku);
		}
	}

}
