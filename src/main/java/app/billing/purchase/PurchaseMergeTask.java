/*
 * Joins the in-app and subscription purchase lists from one query round into one list. It then
 * empties the billing manager's purchase collection and hands the joined list over.
 */
package app.billing.purchase;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import app.lock.util.PurchaseResult;

public final class PurchaseMergeTask implements Runnable {
	public final PurchasesQuery owner;
	public final PurchaseResult inAppResult;
	public final PurchaseResult subsResult;

	public PurchaseMergeTask(PurchasesQuery owner, PurchaseResult inAppResult, PurchaseResult subsResult) {
		this.owner = owner;
		this.inAppResult = inAppResult;
		this.subsResult = subsResult;
	}

	// Runs once both the in-app and the subscription queries have delivered their purchases
	@Override
	public final void run() {
		// Both listeners call this after storing their own list. Whichever succeeds first finds
		// the other list still null and returns, so the merge happens on the second call.
		if (inAppResult.purchases != null) {
			if (subsResult.purchases != null) {
				ArrayList<Purchase> allPurchases = new ArrayList<>();
				allPurchases.addAll(inAppResult.purchases);
				allPurchases.addAll(subsResult.purchases);
				this.owner.billingManager.purchases.clear();
				this.owner.billingManager.processPurchases(allPurchases, true);
			}
		}
	}
}
