package app.billing.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Moves a details response onto the activity's UI thread, where PurchaseLauncher handles it.
 * listener is the task re-run after a transient error.
 */
public final class DetailsResponseListener implements SkuDetailsResponseListener
{
    public final SubscriptionQuery parent;
    public final BillingClient billingClient;
    public final BillingManager.PendingTask listener;

    public DetailsResponseListener(SubscriptionQuery parent, BillingManager.PendingTask listener, BillingClient billingClient)
    {
        this.parent = parent;
        this.listener = listener;
        this.billingClient = billingClient;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
    {
        parent.activity.runOnUiThread(new PurchaseLauncher(this, result, details));
    }
}
