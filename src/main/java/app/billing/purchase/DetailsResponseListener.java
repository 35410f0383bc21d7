package app.billing.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Moves a details response onto the activity's UI thread, where PurchaseLauncher handles it.
 * retryTask is the task re-run after a transient error.
 */
public final class DetailsResponseListener implements SkuDetailsResponseListener
{
    public final SubscriptionQuery query;
    public final BillingClient billingClient;
    public final BillingManager.PendingTask retryTask;

    public DetailsResponseListener(SubscriptionQuery query, BillingManager.PendingTask retryTask, BillingClient billingClient)
    {
        this.query = query;
        this.retryTask = retryTask;
        this.billingClient = billingClient;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
    {
        query.activity.runOnUiThread(new PurchaseLauncher(this, result, details));
    }
}
