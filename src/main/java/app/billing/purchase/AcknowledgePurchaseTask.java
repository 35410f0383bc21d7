package app.billing.purchase;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.biometric.r0_2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.u_2;

import org.json.JSONObject;

import playbilling.AcknowledgeCallable;
import playbilling.AcknowledgeParams;
import playbilling.AcknowledgeTimeoutRunnable;
import playbilling.BillingClient;
import playbilling.EventLogger;

/**
 * Acknowledges one purchase. Every outcome, including the early failures below, goes through
 * AcknowledgeResponseListener, so transient codes are retried.
 */
public final class AcknowledgePurchaseTask extends BillingManager.PendingTask {
    public final BillingManager manager;
    public final Purchase purchase;

    public AcknowledgePurchaseTask(final BillingManager manager, final Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void execute(@NonNull final BillingClient billingClient) {
        final JSONObject object = purchase.c;
        // "token" is preferred with "purchaseToken" as the fallback. With neither key the token is
        // empty and the isEmpty branch rejects it.
        final String purchaseToken = object.optString("token", object.optString("purchaseToken"));
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgeParams params = new AcknowledgeParams();
        params.purchaseToken = purchaseToken;
        // The listener receives this task as the work to queue again.
        BillingManager.PendingTask task = this;
        AcknowledgeResponseListener responseListener = new AcknowledgeResponseListener(this, task);
        com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) billingClient;
        if (!client.isReady()) {
            EventLogger logger = client.f;
            BillingResult closed = com.android.billingclient.api.e_2.l;
            logger.logError(r0_2.k(2, 3, closed));
            responseListener.onAcknowledgeResponse(closed);
        } else if (TextUtils.isEmpty(params.purchaseToken)) {
            u_2.e("BillingClient", "Please provide a valid purchase token.");
            EventLogger logger = client.f;
            BillingResult invalidToken = com.android.billingclient.api.e_2.i;
            logger.logError(r0_2.k(26, 3, invalidToken));
            responseListener.onAcknowledgeResponse(invalidToken);
        } else if (!client.l) {
            EventLogger logger = client.f;
            BillingResult notSupported = com.android.billingclient.api.e_2.b;
            logger.logError(r0_2.k(27, 3, notSupported));
            responseListener.onAcknowledgeResponse(notSupported);
        } else if (client.h(new AcknowledgeCallable(client, params, responseListener), 30000L,
                new AcknowledgeTimeoutRunnable(client, 0, responseListener), client.d()) == null) {
            BillingResult result = client.f();
            client.f.logError(r0_2.k(25, 3, result));
            responseListener.onAcknowledgeResponse(result);
        }
    }
}
