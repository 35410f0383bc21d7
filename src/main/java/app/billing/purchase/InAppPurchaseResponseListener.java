/*
 * Handles the in-app half of a purchases query. The response is posted to the billing manager's
 * main handler, so this listener and the subscription listener change their shared flag and
 * results one at a time on that handler's thread. A success stores the list and tries the shared
 * merge. A transient error schedules a retry of the whole query, and any other error ends the
 * round.
 */
package app.billing.purchase;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import app.lock.util.PurchaseResult;
import app.lock.util.ToggleState;

public final class InAppPurchaseResponseListener implements PurchasesResponseListener {
	public final PurchasesQuery owner;
	public final ToggleState pendingFlag;
	public final BillingManager.PendingTask retryTask;
	public final PurchaseResult result;
	public final Runnable mergeTask;

	public InAppPurchaseResponseListener(PurchasesQuery owner, ToggleState pendingFlag,
			BillingManager.PendingTask retryTask, PurchaseResult result, PurchaseMergeTask mergeTask) {
		this.owner = owner;
		this.pendingFlag = pendingFlag;
		this.retryTask = retryTask;
		this.result = result;
		this.mergeTask = mergeTask;
	}

	@Override
	public final void onQueryPurchasesResponse(@NonNull final BillingResult billingResult,
			@NonNull final List<Purchase> purchases) {
		this.owner.billingManager.mainHandler.post(new Runnable() {
			@Override
			public final void run() {
				// Once either listener has set the shared flag, every later response in this round
				// is dropped, so transient errors on both queries schedule only one retry.
				if (InAppPurchaseResponseListener.this.pendingFlag.enabled) {
					return;
				}
				if (BillingManager.isTransientError(InAppPurchaseResponseListener.this.owner.billingManager, billingResult)) {
					// Setting the flag ends this round; after 1000 ms the purchases query is handed
					// back to runWhenConnected.
					InAppPurchaseResponseListener.this.pendingFlag.enabled = true;
					InAppPurchaseResponseListener.this.owner.billingManager.mainHandler.postDelayed(new Runnable() {
						@Override
						public final void run() {
							InAppPurchaseResponseListener.this.owner.billingManager.runWhenConnected(InAppPurchaseResponseListener.this.retryTask);
						}
					}, 1000L);
				} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					// Any other nonzero code ends the round with no merge and no retry.
					InAppPurchaseResponseListener.this.pendingFlag.enabled = true;
				} else {
					// The list must be stored before the merge runs, because the merge proceeds
					// only when both results are non-null; the first successful listener's call
					// therefore does nothing.
					InAppPurchaseResponseListener.this.result.purchases = purchases;
					InAppPurchaseResponseListener.this.mergeTask.run();
				}
			}
		});
	}
}
