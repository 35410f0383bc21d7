/*
 * Handles the billing client's reply to one acknowledgement by posting to the manager's
 * main-thread handler. There, one of the four transient codes re-submits the pending task through
 * runWhenConnected; success and other errors end it. AcknowledgePurchaseTask passes itself as both
 * fields, so a retry reruns the same acknowledgement.
 */
package app.billing.purchase;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {
    public final AcknowledgePurchaseTask acknowledgeTask;
    public final BillingManager.PendingTask pendingTask;

    public AcknowledgeResponseListener(final AcknowledgePurchaseTask acknowledgeTask, final BillingManager.PendingTask pendingTask) {
        this.acknowledgeTask = acknowledgeTask;
        this.pendingTask = pendingTask;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull final BillingResult billingResult) {
        // Posting keeps the re-queue on the main looper, where pendingTasks is otherwise drained.
        acknowledgeTask.manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Retry the acknowledgement after a transient error
                if (BillingManager.isTransientError(acknowledgeTask.manager, billingResult)) {
                    acknowledgeTask.manager.runWhenConnected(pendingTask);
                }
            }
        });
    }
}
