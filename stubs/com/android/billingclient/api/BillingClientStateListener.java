// Stand-in for Google Play Billing (com.android.billingclient:billing): listener that tells when
// the connection to billing is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
