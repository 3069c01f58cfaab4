/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): what a query finds owned.
 */
package com.lanberix.joycell.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    Inventory(List<Purchase> owned) {
        for (Purchase purchase : owned) {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    /**
     * The stand-in has no store listing, so there are no product details to give.
     */
    public Object getSkuDetails(String sku) {
        return null;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
