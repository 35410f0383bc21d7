package app.billing.purchase;

import androidx.annotation.NonNull;

import app.lock.util.PurchaseResult;
import app.lock.util.ToggleState;
import y2.c_2;

public final class PurchaseSetupListener extends BillingManager.SetupListener {
	public final BillingManager billingManager;

	public PurchaseSetupListener(BillingManager billingManager) {
		this.billingManager = billingManager;
	}

	@Override
	public final void onSetupFinished(@NonNull c_2 billingClient) {
		// Each setup call gets new results and a new flag, so a retry does not see an earlier
		// round's state.
		PurchaseResult inAppResult = new PurchaseResult(0, null);
		PurchaseResult subsResult = new PurchaseResult(0, null);
		ToggleState pendingFlag = new ToggleState();
		// Both listeners share this task, which merges only once both lists have arrived.
		PurchaseMergeTask mergeTask = new PurchaseMergeTask(this, inAppResult, subsResult);
		
		billingClient.b("inapp", new InAppPurchaseResponseListener(this, pendingFlag, this, inAppResult, mergeTask));
		billingClient.b("subs", new SubsPurchaseResponseListener(this, pendingFlag, this, subsResult, mergeTask));
	}
}
