/*
 * Runs one round of purchase queries on a connected billing client. Both product types are queried
 * at once, and each round gets fresh results, a fresh shared flag and its own merge task.
 */
package app.billing.purchase;

import androidx.annotation.NonNull;

import app.lock.util.PurchaseResult;
import app.lock.util.ToggleState;

import com.android.billingclient.api.BillingClient;

public final class PurchasesQuery extends BillingManager.PendingTask {
	public final BillingManager billingManager;

	public PurchasesQuery(BillingManager billingManager) {
		this.billingManager = billingManager;
	}

	@Override
	public final void execute(@NonNull BillingClient billingClient) {
		PurchaseResult inAppResult = new PurchaseResult(0, null);
		PurchaseResult subsResult = new PurchaseResult(0, null);
		ToggleState pendingFlag = new ToggleState();
		PurchaseMergeTask mergeTask = new PurchaseMergeTask(this, inAppResult, subsResult);
		
		// The query passes itself as the retry task, so a transient error runs execute again and
		// starts a new round with new state.
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new InAppPurchaseResponseListener(this, pendingFlag, this, inAppResult, mergeTask));
		billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new SubsPurchaseResponseListener(this, pendingFlag, this, subsResult, mergeTask));
	}
}
