package app.billing.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Forwards a details response to SkuDetailsMatcher on the activity's UI thread. listener is the
 * task re-run after a transient error.
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener
{
    public final MultiSkuQuery holder;
    public final BillingManager.PendingTask listener;

    public SkuDetailsCallback(MultiSkuQuery holder, BillingManager.PendingTask listener)
    {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
    {
        holder.activity.runOnUiThread(new SkuDetailsMatcher(this, result, details));
    }
}
