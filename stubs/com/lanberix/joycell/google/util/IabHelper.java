/*
 * Stand-in for Google Play in-app billing (Google's IabHelper over the Play Store's billing
 * service), which can't run here. It answers unpaid: setup succeeds, nothing is owned, and a
 * purchase flow ends cancelled (response 1). Only a test's own call to setPaid(true) lets a
 * purchase flow record an owned purchase. Owned purchases stay until consumed, like the Play
 * Store's. Each call is logged under the tag "IabHelper".
 */
package com.lanberix.joycell.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static boolean paid = false;
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    private final Context context;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Ignores base64PublicKey, so no purchase signature is checked, unlike Google's IabHelper,
     * which verifies purchases with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Whether a purchase flow gets paid. Only tests call this.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.i(TAG, "setup");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Calls the listener before returning and ignores requestCode. Google's opens the Play Store
     * purchase screen and reports through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        Log.i(TAG, "launchPurchaseFlow sku=" + sku + " payload=" + extraData + " paid=" + paid);
        Purchase purchase = null;
        IabResult result;
        synchronized (owned) {
            if (!paid) {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            } else if (owned.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned");
            } else {
                purchase = new Purchase("GPA." + UUID.randomUUID(), context.getPackageName(), sku,
                        System.currentTimeMillis(), 0, extraData, UUID.randomUUID().toString());
                owned.put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * Runs the query and calls the listener on the calling thread, ignoring querySkuDetails and
     * moreSkus. Google's runs the query on a worker thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(new ArrayList<Purchase>(owned.values()));
        }
        Log.i(TAG, "queryInventory owned=" + inventory.getAllPurchases().size());
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        synchronized (owned) {
            owned.remove(purchase.getSku());
        }
        Log.i(TAG, "consumed sku=" + purchase.getSku() + " payload=" + purchase.getDeveloperPayload());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                + purchase.getSku()));
    }

    /**
     * Always false here, where Google's returns true for its pending purchase's request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
