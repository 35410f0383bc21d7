package app.billing.purchase;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collection;

import app.lock.util.PurchaseResult;

public final class PurchaseMergeTask implements Runnable {
	public final PurchaseSetupListener owner;
	public final PurchaseResult inAppResult;
	public final PurchaseResult subsResult;

	public PurchaseMergeTask(PurchaseSetupListener owner, PurchaseResult inAppResult, PurchaseResult subsResult) {
		this.owner = owner;
		this.inAppResult = inAppResult;
		this.subsResult = subsResult;
	}

	// Runs once both the in-app and the subscription queries have delivered their purchases
	@Override
	public final void run() {
		PurchaseResult inAppResult = this.inAppResult;
		if (inAppResult.purchases != null) {
			PurchaseResult subsResult = this.subsResult;
			if (subsResult.purchases != null) {
				ArrayList<Purchase> allPurchases = new ArrayList<>();
				allPurchases.addAll((Collection) inAppResult.purchases);
				allPurchases.addAll((Collection) subsResult.purchases);
				// Clears earlier entries so processing starts from the merged list alone.
				this.owner.billingManager.purchases.clear();
				this.owner.billingManager.processPurchases(allPurchases, true);
			}
		}
	}
}
