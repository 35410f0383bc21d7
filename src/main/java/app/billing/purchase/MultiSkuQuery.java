package app.billing.purchase;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.android.billingclient.api.BillingClient;

/**
 * Pending task that queries details for several SKUs in one request and reports them through
 * detailsListener, in requested order, or reports an error. It passes itself as the retry task.
 */
public final class MultiSkuQuery extends BillingManager.PendingTask
{
    public final BillingManager billingManager;
    public final String[] skus;
    public final Activity activity;
    public final BillingManager.SkuDetailsListener detailsListener;

    public MultiSkuQuery(BillingManager billingManager, String[] skus, Activity activity, BillingManager.SkuDetailsListener detailsListener)
    {
        this.billingManager = billingManager;
        this.skus = skus;
        this.activity = activity;
        this.detailsListener = detailsListener;
    }

    @Override
    public void execute(@NonNull BillingClient billingClient)
    {
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        final List<String> skuList = Arrays.asList(this.skus);
        // Every SKU is queried as type "subs". The array is copied into a new list for the
        // request.
        paramsBuilder.setType(BillingClient.SkuType.SUBS);
        paramsBuilder.setSkusList(new ArrayList<>(skuList));

        billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsCallback(this, this));
    }
}
