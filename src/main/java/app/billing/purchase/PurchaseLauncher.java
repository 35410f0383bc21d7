/*
 * Handles a one-SKU subscription details response on the UI thread by retrying, failing, or
 * starting the purchase flow. When isTransientError accepts the query result, the retry task is
 * posted to the activity's content view and run through runWhenConnected one second later. A
 * non-OK code or an empty or null list ends the attempt through completePurchase, with null and a
 * message. Otherwise the first detail is stored in billingManager.skuDetails and launchBillingFlow
 * is called on the listener's client.
 */
package app.billing.purchase;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.galsatro.applock.R;

import java.util.List;

public final class PurchaseLauncher implements Runnable
{
    public final DetailsResponseListener listener;
    public final BillingResult result;
    public final List<SkuDetails> details;

    public PurchaseLauncher(DetailsResponseListener listener, BillingResult result, List<SkuDetails> details)
    {
        this.listener = listener;
        this.result = result;
        this.details = details;
    }

    @Override
    public void run()
    {
        final SubscriptionQuery query = this.listener.query;
        if (BillingManager.isTransientError(query.billingManager, result))
        {
            final View contentView = query.activity.findViewById(android.R.id.content);
            // With no content view the delayed retry cannot be posted, so the transient result
            // falls through and is reported by the response-code check below.
            if (contentView != null)
            {
                contentView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.query.billingManager.runWhenConnected(listener.retryTask);
                    }
                }, 1000);
                // The return keeps a result that will be retried from also being reported as a
                // failure.
                return;
            }
        }

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            query.billingManager.completePurchase(null, result.getDebugMessage());
            return;
        }

        if (details == null || details.isEmpty())
        {
            query.billingManager.completePurchase(null, query.activity.getString(R.string.error_iap_cant_find_product));
            return;
        }

        // SubscriptionQuery asks for exactly one SKU, so only the first entry is used and any
        // others are ignored.
        final SkuDetails selected = details.get(0);
        query.billingManager.skuDetails = selected;

        // Builds the purchase flow parameters for the selected SKU and launches the billing flow
        final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(selected).build();
        final BillingResult launchResult = listener.billingClient.launchBillingFlow(query.activity, params);

        // A transient failure is re-queued immediately, without the one-second delay, and the flow
        // stays open for the retry. Any other non-zero code is reported through completePurchase.
        if (BillingManager.isTransientError(query.billingManager, launchResult))
        {
            query.billingManager.runWhenConnected(listener.retryTask);
            return;
        }

        if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            query.billingManager.completePurchase(null, launchResult.getDebugMessage());
        }
    }
}
