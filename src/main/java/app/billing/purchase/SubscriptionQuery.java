/*
 * Pending task that queries subscription details for a single SKU. It hands the response to a
 * DetailsResponseListener, which runs PurchaseLauncher on the activity's UI thread.
 */
package app.billing.purchase;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetailsParams;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.android.billingclient.api.BillingClient;

public final class SubscriptionQuery extends BillingManager.PendingTask
{
    public final BillingManager billingManager;
    public final String sku;
    public final Activity activity;

    /**
     * The parameter is typed as TutorialPremium but stored as a plain Activity.
     */
    public SubscriptionQuery(BillingManager billingManager, String sku, TutorialPremium activity)
    {
        this.billingManager = billingManager;
        this.sku = sku;
        this.activity = activity;
    }

    @Override
    public void execute(@NonNull BillingClient billingClient)
    {
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        final List<String> skuList = Collections.singletonList(this.sku);
        paramsBuilder.setType(BillingClient.SkuType.SUBS);
        paramsBuilder.setSkusList(new ArrayList<String>(skuList));

        // The query is passed twice, as the owner whose fields the listener reads and as the retry
        // task, so a retry reruns this same query for the same SKU.
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), new DetailsResponseListener(this, this, billingClient));
    }
}
