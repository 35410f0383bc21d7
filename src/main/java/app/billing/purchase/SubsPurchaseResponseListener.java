/*
 * Handles the subscription half of a purchases query in the same way as the in-app listener. The
 * response is posted to the billing manager's main handler, so the shared flag and merge task are
 * touched only on that thread. A success stores the list and tries the merge. A transient error
 * sets the flag and schedules the query again, and any other failure only sets the flag.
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

public final class SubsPurchaseResponseListener implements PurchasesResponseListener {
	public final PurchasesQuery owner;
	public final ToggleState pendingFlag;
	public final BillingManager.PendingTask retryTask;
	public final PurchaseResult result;
	public final Runnable mergeTask;

	public SubsPurchaseResponseListener(PurchasesQuery owner, ToggleState pendingFlag,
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
				// If the in-app listener failed earlier in the same round, the flag is already
				// set, so even an OK response here is discarded and no merge happens.
				if (SubsPurchaseResponseListener.this.pendingFlag.enabled) {
					return;
				}
				if (BillingManager.isTransientError(SubsPurchaseResponseListener.this.owner.billingManager, billingResult)) {
					// Stops this round; 1000 ms later the purchases query is passed back to
					// runWhenConnected.
					SubsPurchaseResponseListener.this.pendingFlag.enabled = true;
					SubsPurchaseResponseListener.this.owner.billingManager.mainHandler.postDelayed(new Runnable() {
						@Override
						public final void run() {
							SubsPurchaseResponseListener.this.owner.billingManager.runWhenConnected(SubsPurchaseResponseListener.this.retryTask);
						}
					}, 1000L);
				} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					// A nonzero code that is not transient stops the round without merging or
					// retrying.
					SubsPurchaseResponseListener.this.pendingFlag.enabled = true;
				} else {
					// The list must be stored before the merge runs, because the merge checks both
					// results and returns while either is still null.
					SubsPurchaseResponseListener.this.result.purchases = purchases;
					SubsPurchaseResponseListener.this.mergeTask.run();
				}
			}
		});
	}
}
