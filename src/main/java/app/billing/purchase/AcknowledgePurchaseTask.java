package app.billing.purchase;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Acknowledges one purchase. Every outcome goes through AcknowledgeResponseListener, so transient
 * codes are retried.
 */
public final class AcknowledgePurchaseTask extends BillingManager.PendingTask {
    public final BillingManager manager;
    public final Purchase purchase;

    public AcknowledgePurchaseTask(final BillingManager manager, final Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void execute(@NonNull final BillingClient billingClient) {
        // "token" is preferred with "purchaseToken" as the fallback. With neither key the token is
        // empty and the client rejects it.
        final String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The listener receives this task as the work to queue again.
        AcknowledgeResponseListener responseListener = new AcknowledgeResponseListener(this, this);
        billingClient.acknowledgePurchase(params, responseListener);
    }
}
