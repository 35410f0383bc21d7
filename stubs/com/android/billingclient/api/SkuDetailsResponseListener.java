// Stand-in for Google Play Billing (com.android.billingclient:billing): listener that receives the
// product details of a query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
