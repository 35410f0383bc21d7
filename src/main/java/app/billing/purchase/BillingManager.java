/*
 * Keeps the app's verified subscription purchases and drives the Play billing client that updates
 * them. At construction it restores purchases from a preferences cache, re-verifies their
 * signatures through processPurchases, then connects and queues a PurchasesQuery. Work needing the
 * client goes through runWhenConnected: it runs at once on a ready client or waits in pendingTasks
 * until onBillingSetupFinished drains them, and a one-minute timer ends the connection once
 * nothing waits. Billing callbacks are re-posted to the main looper, where purchases are verified,
 * stored per SKU, acknowledged and cached, and the purchase flow in progress is finished through
 * completePurchase.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.tutorial.PremiumCloseRunnable;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.lock.AppPrefs;
import app.tracking.AnalyticsTracker;
import app.tracking.PostResponseHandler;
import network.PostErrorHandler;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Parallel to subscriptionNames: index i names the same plan in both. The order also sets
     * which plan getActiveSubscription reports first, and only SKUs in this array are ever stored
     * in purchases.
     */
    public static final String[] subscriptionSkus = {
            "iap_premium_subscription_1w",
            "iap_premium_subscription_6m",
            "iap_premium_subscription_1y"
    };
    public static final String[] subscriptionNames = {
            "one week",
            "six months",
            "one year"
    };

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    public static BillingManager instance;

    public final Context context;
    public final AppPrefs preferences;
    /**
     * Both run on the main looper. The delay handler holds only the disconnect timer, so
     * removeCallbacksAndMessages(null) on it cancels that timer without dropping callbacks posted
     * to mainHandler.
     */
    public final Handler mainHandler, delayHandler;

    public BillingClient billingClient;
    /**
     * Tasks waiting for a ready client, in arrival order. While it is non-empty scheduleDisconnect
     * arms nothing, and ReconnectRunnable reconnects after a lost connection.
     */
    public final LinkedList<PendingTask> pendingTasks = new LinkedList<>();

    /**
     * SKU to the purchase whose signature verified; a purchase covering several SKUs sits under
     * each of them.
     */
    public final HashMap<String, Purchase> purchases = new HashMap<>();
    /**
     * True after setup reported BILLING_UNAVAILABLE, false again after a successful setup.
     */
    public boolean billingUnavailable = false;

    /**
     * The purchase in progress and the product it is for. completePurchase clears both, so each
     * flow is reported once.
     */
    public PurchaseFlow purchaseFlow;
    public SkuDetails skuDetails;

    public BillingManager(Context context) {
        this.context = context;
        this.preferences = new AppPrefs(context, 0);
        this.mainHandler = new Handler(context.getMainLooper());
        this.delayHandler = new Handler(context.getMainLooper());

        purchases.clear();

        String jsonData, sku, signature;
        HashMap<String, String> purchaseJsonAndSignatureMap = new HashMap<>();
        JSONObject jsonObject;
        Iterator<String> skuHolder;

        // The cached object's keys are signatures and its values are purchase JSON, as
        // saveCachedPurchases writes them. A missing or unparsable cache leaves the map empty.
        jsonData = preferences.preferences.getString("iabCachedPurchasesData", null);
        if (jsonData != null) {
            try {
                jsonObject = new JSONObject(jsonData);
                skuHolder = (Iterator<String>) jsonObject.keys();
                while (skuHolder.hasNext()) {
                    sku = skuHolder.next();
                    signature = jsonObject.optString(sku, null);
                    if (signature != null) {
                        purchaseJsonAndSignatureMap.put(sku, signature);
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        List<Purchase> list = new ArrayList<>();
        // Here json holds a signature key and signature holds the stored purchase JSON, so
        // Purchase receives JSON first and signature second. An entry Purchase cannot parse is
        // dropped.
        for (String json : purchaseJsonAndSignatureMap.keySet()) {
            signature = purchaseJsonAndSignatureMap.get(json);
            try {
                list.add(new Purchase(signature, json));
            } catch (JSONException ignored) {
            }
        }
        // false: the cache is not rewritten from itself. Each cached purchase is still checked
        // against the public key, and an unacknowledged one queues an acknowledgement, which
        // already builds the client.
        processPurchases(list, false);

        connectBillingClient();
        // The query waits in pendingTasks until a setup succeeds.
        runWhenConnected(new PurchasesQuery(this));
    }

    /**
     * synchronized so concurrent first calls build one instance. The application context is kept
     * when there is one, else the given context.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            Context appContext;
            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
            instance = new BillingManager(appContext);
        }
        return instance;
    }

    /**
     * Creates the client if needed and starts connecting it. The outcome arrives through
     * onBillingSetupFinished.
     */
    public void connectBillingClient() {
        // A client ended by the disconnect timer is null here, so a fresh one is built with this
        // manager as listener; enablePendingPurchases lets pending purchases reach
        // processPurchases.
        if (billingClient == null) {
            Context currentContext = context;
            if (currentContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            billingClient = BillingClient.newBuilder(currentContext).setListener(this).enablePendingPurchases().build();
        }

        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    public void runWhenConnected(final @NonNull PendingTask task) {
        // Cancels any armed disconnect first so the timer cannot end the connection while this
        // task runs or waits; scheduleDisconnect below re-arms it only if nothing is queued.
        delayHandler.removeCallbacksAndMessages(null);

        // Readiness is checked now; a queued task runs only after a successful setup and is
        // discarded if setup reports BILLING_UNAVAILABLE.
        BillingClient currentClient = (billingClient != null && billingClient.isReady()) ? billingClient : null;
        if (currentClient != null) {
            task.execute(currentClient);
        } else {
            pendingTasks.add(task);
            connectBillingClient();
        }

        // Schedule disconnection after one minute of no activity
        scheduleDisconnect();
    }

    @Override
    public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
        // Posting moves queue and cache handling onto the main looper, where the other callbacks
        // also run.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        billingUnavailable = false;
                        BillingClient currentClient = billingClient;
                        // Each task runs before it is removed, oldest first. A task that calls
                        // runWhenConnected during this loop finds the client ready and runs at
                        // once instead of joining the queue.
                        while (!pendingTasks.isEmpty()) {
                            pendingTasks.get(0).execute(currentClient);
                            pendingTasks.remove(0);
                        }
                        // Schedule disconnection after one minute of no activity
                        scheduleDisconnect();
                        break;
                    // Waiting work such as acknowledgements is dropped and the cache is
                    // overwritten with an empty object. This case falls through to default with no
                    // further effect.
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        // Billing unavailable
                        billingUnavailable = true;
                        pendingTasks.clear();
                        // Reset any cached info
                        purchases.clear();
                        saveCachedPurchases();
                        scheduleDisconnect();
                    // Other results leave the queue untouched and arm no disconnect timer, so the
                    // tasks wait for a later successful setup.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The connection was lost. It is set up again only while tasks are still waiting for it.
     */
    @Override
    public void onBillingServiceDisconnected() {
        mainHandler.post(new ReconnectRunnable(this));
    }

    // Timeout (-3), service disconnected (-1), service unavailable (2) and network error (12)
    public static boolean isTransientError(final BillingManager billingManager, final BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR;
    }

    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, final List<Purchase> purchaseList) {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run() {
                // On a transient code purchaseList is not processed at all; only a reconnect is
                // started.
                if (isTransientError(BillingManager.this, billingResult)) {
                    connectBillingClient();
                    return;
                }

                // OK reports nothing here: the flow finishes in processPurchases when the list
                // holds the expected SKU. A cancel passes an empty, non-null message, so
                // completePurchase takes its error branch with empty text.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                    {
                        break;
                    }
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                    {
                        // Canceled by the user
                        completePurchase(null, "");
                        break;
                    }
                    default:
                        completePurchase(null, billingResult.getDebugMessage());
                }

                // 7: item already owned
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // This code also went through default above, ending the flow with the debug
                    // message; a PurchasesQuery is queued instead of processing purchaseList.
                    runWhenConnected(new PurchasesQuery(BillingManager.this));
                } else if (purchaseList != null && !purchaseList.isEmpty()) {
                    // true: the verified purchases are written back to the preferences cache.
                    processPurchases(purchaseList, true);
                }
            }
        });
    }

    public boolean hasActiveSubscription() {
        return getActiveSubscription() != null;
    }

    /**
     * Returns the first held SKU in subscriptionSkus order, so holding both the weekly and yearly
     * SKU reports "one week". Presence in purchases is the only test; the purchase time is not
     * compared with any period.
     */
    public ActiveSubscription getActiveSubscription() {
        if (!purchases.isEmpty()) {
            for (int i = 0; i < subscriptionSkus.length; ++i) {
                Purchase purchase = purchases.get(subscriptionSkus[i]);
                // Boxed so that an absent purchase yields null.
                Long purchaseTimeMillis = purchase != null ? purchase.getPurchaseTime() : null;

                if (purchaseTimeMillis != null) {
                    return new ActiveSubscription(
                            subscriptionNames[i],
                            purchaseTimeMillis);
                }
            }
        }
        return null;
    }

    /**
     * A null errorMessage claims success; any non-null value, even empty, is an error to show.
     */
    public void completePurchase(Purchase purchase, String errorMessage) {
        if (purchaseFlow == null) {
            return;
        }

        // Local copies, because purchaseFlow and skuDetails are cleared at the end whichever
        // branch runs.
        PurchaseFlow tempPurchaseFlow = purchaseFlow;
        String expectedSku = skuDetails == null ? null : skuDetails.getSku();

        // Success needs a non-null purchase whose SKUs include the expected one, with that SKU
        // already verified into purchases. A pending purchase for a SKU not yet held fails this
        // and is reported as invalid.
        if (errorMessage == null && !(expectedSku != null &&
                purchases.containsKey(expectedSku) &&
                purchase != null &&
                purchase.getSkus().contains(expectedSku))) {
            errorMessage = context.getString(R.string.error_iap_purchase_invalid);
        }

        if (errorMessage == null) {
            if (expectedSku != null) {
                // The three subscription SKUs map to distinct tracker event types; any other SKU
                // logs no typed event.
                int eventTypeId;
                switch (expectedSku) {
                    case "iap_premium_subscription_1w":
                        eventTypeId = 5;
                        break;
                    case "iap_premium_subscription_1y":
                        eventTypeId = 7;
                        break;
                    case "iap_premium_subscription_6m":
                        eventTypeId = 6;
                        break;
                    default:
                        eventTypeId = 0;
                }
                if (eventTypeId != 0) {
                    String currencyCode = skuDetails.getPriceCurrencyCode();
                    long rawPrice = skuDetails.getOriginalPriceAmountMicros();
                    // Micros to units: 4990000 micros becomes 4.99 in the SKU's currency.
                    double price = ((double) rawPrice) * 1e-6;
                    AnalyticsTracker tracker = AnalyticsTracker.instance == null ? null : AnalyticsTracker.instance.get();
                    if (tracker != null) {
                        tracker.logTypedEvent(eventTypeId, null, currencyCode, price);
                    }
                }
            }

            // purchase is non-null here because the success check required it. Its original JSON
            // is posted with the AppsFlyer ID and, when known, the advertising ID added.
            String originalJson = purchase.getOriginalJson();
            AnalyticsTracker tracker = AnalyticsTracker.instance == null ? null : AnalyticsTracker.instance.get();
            if (tracker != null) {
                try {
                    JSONObject object = new JSONObject(originalJson);
                    object.put("appsFlyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(tracker.context));
                    if (!TextUtils.isEmpty(tracker.advertisingId)) {
                        object.put("advertisingId", tracker.advertisingId);
                    }
                    tracker.requestQueue.add(new AnalyticsTracker.JsonPostRequest(object, new PostResponseHandler(), new PostErrorHandler()));
                } catch (JSONException e) {
                    // Report the parse failure to the crash log
                    FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
                    String message = "Exception parsing purchase JSON" + originalJson;
                    reporter.log(message);
                    reporter.recordException(e);
                }
            }

            // Both success and error are delivered on the flow Activity's UI thread. Success leaves
            // the premium screen the way its close button does.
            PurchaseFlowListener listener = tempPurchaseFlow.listener;
            if (listener != null) {
                tempPurchaseFlow.activity.runOnUiThread(new PremiumCloseRunnable(((TutorialPremium.PurchaseListener) listener).owner));
            }
        }
        else {
            if (tempPurchaseFlow.listener != null) {
                // Errors, including the empty cancel text, are shown by PurchaseResultRunnable;
                // with no listener nothing is shown.
                tempPurchaseFlow.activity.runOnUiThread(new PurchaseResultRunnable(tempPurchaseFlow, errorMessage));
            }
        }

        // Clearing both makes any later call for this flow return at the top, for example when
        // processPurchases meets the same SKU again.
        purchaseFlow = null;
        skuDetails = null;
    }

    /**
     * Rewrites the whole cache as one JSON object mapping signature to JSON. A purchase
     * held under several SKUs is stored once because its key repeats.
     */
    public void saveCachedPurchases() {
        HashMap<String, String> purchaseJsonAndSignatureMap = new HashMap<>();

        for (Purchase purchase : purchases.values()) {
            purchaseJsonAndSignatureMap.put(purchase.getSignature(), purchase.getOriginalJson());
        }

        SharedPreferences.Editor editor = preferences.preferences.edit();
        String purchasesDataJson;

        JSONObject object = new JSONObject();
        for (String key : purchaseJsonAndSignatureMap.keySet()) {
            try {
                object.put(key, purchaseJsonAndSignatureMap.get(key));
            } catch (JSONException ignored) {
            }
        }
        // An empty purchases map stores an empty object, which the constructor reads back as no
        // purchases.
        purchasesDataJson = object.toString();
        editor.putString("iabCachedPurchasesData", purchasesDataJson);
        editor.apply();
    }

    public void scheduleDisconnect() {
        // Nothing is armed while tasks wait; onBillingSetupFinished arms the timer once it has
        // drained them.
        if (pendingTasks.isEmpty()) {
            // Only the latest timer survives, so the connection ends one minute after the last
            // call.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BillingClient currentClient = billingClient;
                    if (currentClient != null) {
                        currentClient.endConnection();
                        // Nulling the client makes the next connectBillingClient build a new one
                        // instead of reusing the ended client.
                        billingClient = null;
                    }
                }
            }, 60000L);
        }
    }

    /**
     * Returned by getActiveSubscription: the plan's display name from subscriptionNames and the
     * purchase time in milliseconds since the epoch.
     */
    public static final class ActiveSubscription {
        @NonNull
        public final String name;
        public final long purchaseTime;

        public ActiveSubscription(String name, long purchaseTime) {
            this.name = name;
            this.purchaseTime = purchaseTime;
        }
    }

    public interface SkuDetailsListener {
        void onSkuDetailsLoaded(@NonNull SkuDetails[] skuDetails);
        void onSkuDetailsError(String errorText);
    }

    public interface PurchaseFlowListener {
    }

    /**
     * One purchase in progress: the Activity that shows results and the listener to notify. The
     * constructor takes the TutorialPremium listener type, which the success path and
     * PurchaseResultRunnable cast back to.
     */
    public static final class PurchaseFlow {
        public final Activity activity;
        public final PurchaseFlowListener listener;

        public PurchaseFlow(TutorialPremium activity, TutorialPremium.PurchaseListener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }

    public void processPurchases(
            final List<Purchase> skuPurchases,
            final boolean saveCache) {
        boolean verified;
        PublicKey key = null;
        Purchase purchase;
        Iterator<Purchase> it;
        Iterator<String> holder;
        // Read once: completePurchase clears skuDetails, so later purchases in this list still
        // compare against the SKU active on entry, and completePurchase then returns early because
        // the flow is gone.
        String activeSku = skuDetails == null ? null : skuDetails.getSku();
        String skuName;
        for (it = skuPurchases.iterator(); it.hasNext(); ) {
            purchase = it.next();
            // purchaseState 4 marks a pending purchase, anything else counts as purchased
            switch (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING ? 1 : 2) {
                case 1:
                {
                    // Queued for each unacknowledged purchase, whether or not its signature later
                    // verifies.
                    if (!purchase.isAcknowledged()) {
                        runWhenConnected(new AcknowledgePurchaseTask(this, purchase));
                    }

                    holder = purchase.getSkus().iterator();
                    while (holder.hasNext()) {
                        skuName = holder.next();
                        // A SKU already held is neither re-verified nor replaced by this purchase,
                        // yet still completes the flow below when it matches.
                        if (!purchases.containsKey(skuName)) {
                            verified = false;
                            // Built at most once per call and reused for every SKU; a key that
                            // fails to decode or parse throws and aborts the whole batch.
                            if (key == null) {
                                try {
                                    key = KeyFactory
                                            .getInstance("RSA")
                                            .generatePublic(new X509EncodedKeySpec(
                                                    Base64.decode("YOUR_BASE64_ENCODED_PUBLIC_KEY", Base64.DEFAULT)));
                                } catch (NoSuchAlgorithmException e) {
                                    throw new RuntimeException(e);
                                } catch (InvalidKeySpecException e) {
                                    throw new RuntimeException(e);
                                }
                            }

                            String textToVerify = purchase.getOriginalJson();
                            String signature = purchase.getSignature();
                            byte[] bytesToVerify;
                            bytesToVerify = null;
                            try {
                                bytesToVerify = Base64.decode(signature, Base64.DEFAULT);
                            } catch (IllegalArgumentException ignored) {
                            }

                            // A bad Base64 signature, an invalid key or a signature error leaves
                            // verified false; only a missing algorithm throws.
                            if (bytesToVerify != null) {
                                try {
                                    Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
                                    signatureAlgorithm.initVerify(key);
                                    // The signature covers the original JSON text encoded with the
                                    // platform default charset.
                                    signatureAlgorithm.update(textToVerify.getBytes());
                                    verified = signatureAlgorithm.verify(bytesToVerify);
                                } catch (NoSuchAlgorithmException e) {
                                    throw new RuntimeException(e);
                                } catch (InvalidKeyException e) {
                                } catch (SignatureException e) {
                                }
                            }

                            if (verified) {
                                int skuIndex = -1;
                                for (int i = 0; i < subscriptionSkus.length; i++) {
                                    if (subscriptionSkus[i].equals(skuName)) {
                                        skuIndex = i;
                                        break;
                                    }
                                }

                                // Verified SKUs outside subscriptionSkus are not stored.
                                if (skuIndex >= 0) {
                                    purchases.put(skuName, purchase);
                                }
                            }
                        }

                        // This runs after the SKU was stored, so completePurchase's containsKey
                        // check passes for a newly verified purchase.
                        if (skuName.equals(activeSku)) {
                            completePurchase(purchase, null);
                        }
                    }

                    break;
                }
                case 2:
                {
                    // Pending purchase: only finishes the running purchase flow
                    if (purchase.getSkus().contains(activeSku)) {
                        completePurchase(purchase, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The rewrite covers all of purchases, not only this list.
        if (saveCache) {
            saveCachedPurchases();
        }
    }

    /**
     * Work that needs a connected client; runWhenConnected calls execute with a ready client,
     * either at once or after setup succeeds.
     */
    public abstract static class PendingTask {
        public abstract void execute(@NonNull final BillingClient client);
    }

}
