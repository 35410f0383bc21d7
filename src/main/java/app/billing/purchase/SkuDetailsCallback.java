package app.billing.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Forwards a details response to SkuDetailsMatcher on the activity's UI thread. retryTask is the
 * task re-run after a transient error.
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener
{
    public final MultiSkuQuery query;
    public final BillingManager.PendingTask retryTask;

    public SkuDetailsCallback(MultiSkuQuery query, BillingManager.PendingTask retryTask)
    {
        this.query = query;
        this.retryTask = retryTask;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
    {
        query.activity.runOnUiThread(new SkuDetailsMatcher(this, result, details));
    }
}
