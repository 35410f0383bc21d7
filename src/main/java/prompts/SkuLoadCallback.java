/*
 * Listens for a SKU details request begun at the captured timestamp. Either outcome clears
 * promptShowing. On success, and only if the answer came within one second, it calls
 * AppLockLauncher with mode 2 and records a counted showing.
 */
package prompts;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.billing.purchase.BillingManager;
import launcher.AppLockLauncher;

import com.android.billingclient.api.SkuDetails;

public final class SkuLoadCallback implements BillingManager.SkuDetailsListener {
    public final PremiumPromptManager owner;
    public final long timestamp;
    public final Activity activity;

    public SkuLoadCallback(PremiumPromptManager owner, long timestamp, Activity activity) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsLoaded(@NonNull SkuDetails[] skuDetailsList) {
        owner.promptShowing = false;
        // e.g. a start at 10,000 and a result at 10,800 gives 800, so it launches; a result at
        // 11,000 gives 1000 and it does not.
        if (System.currentTimeMillis() - this.timestamp < 1000) {
            AppLockLauncher.launch(this.activity, 2);
            PremiumPromptManager.recordShown(owner, false);
        }
    }

    @Override
    public void onSkuDetailsError(String error) {
        owner.promptShowing = false;
    }
}
