// Stand-in for Google Play Billing (com.android.billingclient:billing). There is no Play Store
// here, so it answers as for a user who has bought nothing: the connection sets up, purchase
// queries find nothing, product queries find only what a test gave BillingStandin, and a
// purchase flow never takes a payment (BILLING_UNAVAILABLE). Answers are posted to the main
// looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (state == CLOSED) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED,
                            "Client was already closed and can't be reused. Please create another instance."));
                }
            });
            return;
        }
        if (state == DISCONNECTED) {
            state = CONNECTING;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (state == CLOSED) {
                    return;
                }
                state = CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = readyResult();
        final List<Purchase> purchases = result.getResponseCode() == BillingResponseCode.OK
                ? BillingStandin.purchases(skuType) : new ArrayList<Purchase>();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /** Answers with the details a test gave BillingStandin that match the asked ids and type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = readyResult();
        final List<SkuDetails> found = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (SkuDetails details : BillingStandin.skuDetails()) {
                if (params.getSkusList().contains(details.getSku())
                        && params.getSkuType().equals(details.getType())) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    /** No payment can be taken here: the flow fails, and the listener hears of it too. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult ready = readyResult();
        if (ready.getResponseCode() == BillingResponseCode.OK) {
            BillingStandin.recordLaunch(params.skuDetails.getSku());
        }
        final BillingResult result = ready.getResponseCode() != BillingResponseCode.OK ? ready
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        BillingResult ready = readyResult();
        final BillingResult result = ready.getResponseCode() != BillingResponseCode.OK ? ready
                : params.getPurchaseToken().isEmpty()
                ? result(BillingResponseCode.DEVELOPER_ERROR, "Invalid purchase token.")
                : ready;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private BillingResult readyResult() {
        return isReady() ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here, and build() does not require it, whereas the Play Billing
         * library's build() throws IllegalArgumentException unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
