// Test hook of the Google Play Billing stand-in (not part of the real library). Only tests call
// it: it sets the purchases and product details the stand-in BillingClient answers with (by
// default there are none), and reads which purchase flows were launched.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandin {
    private static final List<SkuDetails> skuDetails = new ArrayList<>();
    private static final Map<String, List<Purchase>> purchases = new HashMap<>();
    private static final List<String> launchedSkus = new ArrayList<>();

    private BillingStandin() {
    }

    /** Product details that querySkuDetailsAsync may answer with. */
    public static synchronized void setSkuDetails(List<SkuDetails> details) {
        skuDetails.clear();
        skuDetails.addAll(details);
    }

    /** Purchases that queryPurchasesAsync answers with for the given BillingClient.SkuType. */
    public static synchronized void setPurchases(String skuType, List<Purchase> owned) {
        purchases.put(skuType, new ArrayList<>(owned));
    }

    /** The products of the purchase flows the app launched, in order. */
    public static synchronized List<String> launchedSkus() {
        return new ArrayList<>(launchedSkus);
    }

    public static synchronized void reset() {
        skuDetails.clear();
        purchases.clear();
        launchedSkus.clear();
    }

    static synchronized void recordLaunch(String sku) {
        launchedSkus.add(sku);
    }

    static synchronized List<SkuDetails> skuDetails() {
        return new ArrayList<>(skuDetails);
    }

    static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> owned = purchases.get(skuType);
        return owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned);
    }
}
