/*
 * Runs on the main thread after a lost connection; with an empty queue nothing reconnects until
 * the next runWhenConnected call.
 */
package app.billing.purchase;

public final class ReconnectRunnable implements Runnable {
    public final BillingManager manager;

    public ReconnectRunnable(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!manager.pendingTasks.isEmpty()) {
            manager.connectBillingClient();
        }
    }
}
