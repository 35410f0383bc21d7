/*
 * Checks a multi-SKU details response on the UI thread and reports one detail per requested SKU,
 * in request order, or an error. A transient result is retried after one second through the
 * activity's content view, as in the one-SKU path. If there is no content view, or the code is not
 * transient, a non-OK code goes to onSkuDetailsError with the debug message.
 */
package app.billing.purchase;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.galsatro.applock.R;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsMatcher implements Runnable
{
    public final SkuDetailsCallback callback;
    public final BillingResult result;
    public final List<SkuDetails> details;

    public SkuDetailsMatcher(SkuDetailsCallback callback, BillingResult result, List<SkuDetails> details)
    {
        this.callback = callback;
        this.result = result;
        this.details = details;
    }

    @Override
    public void run()
    {
        if (BillingManager.isTransientError(callback.query.billingManager, result))
        {
            final View contentView = callback.query.activity.findViewById(android.R.id.content);
            if (contentView != null)
            {
                contentView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.query.billingManager.runWhenConnected(callback.retryTask);
                    }
                }, 1000);
                return;
            }
        }

        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            callback.query.detailsListener.onSkuDetailsError(result.getDebugMessage());
        }
        else
        {
            final List<SkuDetails> matched = new ArrayList<>();
            // The outer loop runs over the requested SKUs, so output follows request order, not
            // response order, and matching ignores case. For example, with skus {"a", "b"} and
            // details returned as b then a, the result is [a, b].
            for (String sku : callback.query.skus)
            {
                if (details != null)
                {
                    for (SkuDetails candidate : details)
                    {
                        if (sku.equalsIgnoreCase(candidate.getSku()))
                        {
                            matched.add(candidate);
                        }
                    }
                }
            }

            // Only counts are compared. One requested and missing SKU makes 1 of 2 and gives an
            // error. A null details list gives 0. A detail matching two requested SKUs that differ
            // only in case is added once for each.
            if (matched.size() != callback.query.skus.length)
            {
                callback.query.detailsListener.onSkuDetailsError(callback.query.activity.getString(R.string.error_iap_cant_find_product));
            }
            else
            {
                callback.query.detailsListener.onSkuDetailsLoaded(matched.toArray(new SkuDetails[0]));
            }
        }
    }
}
