package app.billing.purchase;

import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.galsatro.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * On the UI thread, matches the returned details to the requested SKUs. It reports either all of
 * them or a single error.
 */
public final class SkuDetailsMatcher implements Runnable
{
    public final SkuDetailsCallback holder;
    public final BillingResult result;
    public final List<SkuDetails> details;

    public SkuDetailsMatcher(SkuDetailsCallback holder, BillingResult result, List<SkuDetails> details)
    {
        this.holder = holder;
        this.result = result;
        this.details = details;
    }

    @Override
    public void run()
    {
        if (BillingManager.isTransientError(holder.holder.billingHelper, result))
        {
            final View contentView = holder.holder.activity.findViewById(android.R.id.content);
            if (contentView != null)
            {
                contentView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        holder.holder.billingHelper.runWhenConnected(holder.listener);
                    }
                }, 1000);
                return;
            }
        }

        if (result.getResponseCode() != 0)
        {
            holder.holder.callback.onSkuDetailsError(result.getDebugMessage());
        }
        else
        {
            final List<SkuDetails> matched = new ArrayList<>();
            // Matches come out in the requested order, not the response order. Names compare
            // case-insensitively, and a null details list matches nothing.
            for (String sku : holder.holder.skus)
            {
                if (details != null)
                {
                    for (SkuDetails details : details)
                    {
                        if (sku.equalsIgnoreCase(details.getSku()))
                        {
                            matched.add(details);
                        }
                    }
                }
            }

            // The match count must equal the request count, so finding 2 of 3 SKUs is an error.
            // Duplicates also shift the count: requesting "a" twice with one returned entry gives
            // 2 matches and passes.
            if (matched.size() != holder.holder.skus.length)
            {
                holder.holder.callback.onSkuDetailsError(holder.holder.activity.getString(R.string.error_iap_cant_find_product));
            }
            else
            {
                holder.holder.callback.onSkuDetailsLoaded(matched.toArray(new SkuDetails[0]));
            }
        }
    }
}
