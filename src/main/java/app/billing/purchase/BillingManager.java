package app.billing.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.s0_2;
import androidx.biometric.r0_2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium$PurchaseClick$PurchaseListener;
import com.google.android.gms.internal.play_billing.u_2;

import crashcore.CrashController;
import crashcore.CrashCore;
import crashcore.CrashWorker;
import crashcore.ExceptionWriteTask;
import crashcore.LogWriteTask;
import crashcore.WorkerTask;
import crashlog.CrashReporter;

import app.lock.AppPrefs;
import app.tracking.AnalyticsTracker;
import app.tracking.PostResponseHandler;
import dispatch.SwitchingRunnable;
import network.PostErrorHandler;
import playbilling.BillingBroadcastReceiver;
import playbilling.BillingClient;
import playbilling.BillingClientStateListener;
import playbilling.BillingServiceConnection;
import playbilling.EventLogger;
import playbilling.PurchasesUpdatedListener;
import playbilling.ReceiverRegistration;
import strings.StringConcat;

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
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps signature-verified subscription purchases in memory and in preferences, and lends a Play
 * Billing client to queued tasks. The client is torn down after a minute with no queued work and
 * rebuilt when needed.
 */
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Index-aligned with subscriptionNames. The order also decides which subscription
     * getActiveSubscription reports when several are owned.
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

    public static BillingManager instance;

    public final Context context;
    public final AppPrefs preferences;
    public final Handler mainHandler, delayHandler;

    public BillingClient billingClient;
    /**
     * Tasks waiting for a ready client. They run in FIFO order when setup reports code 0 and are
     * dropped when it reports code 3.
     */
    public final LinkedList<PendingTask> pendingTasks = new LinkedList<>();

    /**
     * Maps each SKU to its verified purchase and holds only SKUs listed in subscriptionSkus. A
     * purchase covering several of them appears once per SKU.
     */
    public final HashMap<String, Purchase> purchases = new HashMap<>();
    public boolean billingUnavailable = false;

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

        // The cache is the JSON object written by saveCachedPurchases. Unreadable JSON is ignored
        // and leaves no cached purchases.
        jsonData = preferences.sharedPreferences.getString("iabCachedPurchasesData", null);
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

        // Each entry is handed back in the same key/value order saveCachedPurchases wrote it.
        // Entries the Purchase constructor rejects are skipped.
        List<Purchase> list = new ArrayList<>();
        for (String json : purchaseJsonAndSignatureMap.keySet()) {
            signature = purchaseJsonAndSignatureMap.get(json);
            try {
                list.add(new Purchase(signature, json));
            } catch (JSONException ignored) {
            }
        }
        // Cached entries go through the same signature check as fresh ones. saveCache is false, so
        // the stored cache is not rewritten here.
        processPurchases(list, false);

        connectBillingClient();
        // Queued behind the connect call and run once setup reports success.
        runWhenConnected(new PurchaseSetupListener(this));
    }

    /**
     * Synchronized so concurrent first calls build a single manager. The singleton keeps the
     * application context when one exists rather than the caller's Activity.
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
     * Creates the client if needed and starts binding. Every path that does not bind reports its
     * outcome through onBillingSetupFinished, while a successful bind returns without a result
     * here.
     */
    public void connectBillingClient() {
        if (billingClient == null) {
            Context currentContext = context;
            if (currentContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            billingClient = new com.android.billingclient.api.a_2(currentContext, this);
        }

        if (!billingClient.isReady()) {
            com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) billingClient;
            if (client.isReady()) {
                u_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
                client.f.logEvent(r0_2.p(6));
                onBillingSetupFinished(com.android.billingclient.api.e_2.k);
            } else {
                // client.a is the connection state: 1 means connecting, 3 means closed (set by the
                // disconnect timer), and any other value starts a new connection.
                int state = client.a;
                int failureReason = 1;
                if (state == 1) {
                    u_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
                    EventLogger logger = client.f;
                    BillingResult connecting = com.android.billingclient.api.e_2.d;
                    logger.logError(r0_2.k(37, 6, connecting));
                    onBillingSetupFinished(connecting);
                } else if (client.a == 3) {
                    u_2.e("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    EventLogger logger = client.f;
                    BillingResult closed = com.android.billingclient.api.e_2.l;
                    logger.logError(r0_2.k(38, 6, closed));
                    onBillingSetupFinished(closed);
                } else {
                    client.a = 1;
                    ReceiverRegistration registration = client.d;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                    BillingBroadcastReceiver receiver = (BillingBroadcastReceiver) registration.receiver;
                    Context receiverContext = (Context) registration.context;
                    // The flag keeps the updates receiver from being registered twice across
                    // reconnect attempts.
                    if (!receiver.registered) {
                        int sdkInt = Build.VERSION.SDK_INT;
                        ReceiverRegistration owner = receiver.registration;
                        if (sdkInt >= 33) {
                            s0_2.d(receiverContext, (BillingBroadcastReceiver) owner.receiver, filter);
                        } else {
                            receiverContext.registerReceiver((BillingBroadcastReceiver) owner.receiver, filter);
                        }
                        receiver.registered = true;
                    }
                    u_2.d("BillingClient", "Starting in-app billing setup.");
                    client.h = new BillingServiceConnection(client, this);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    // Only a service in the Play Store package is accepted, and the intent is made
                    // explicit before binding.
                    List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String className = serviceInfo.name;
                            if ("com.android.vending".equals(packageName) && className != null) {
                                ComponentName component = new ComponentName(packageName, className);
                                Intent explicitIntent = new Intent(intent);
                                explicitIntent.setComponent(component);
                                explicitIntent.putExtra("playBillingLibraryVersion", client.b);
                                // Flag 1 is Context.BIND_AUTO_CREATE.
                                if (client.e.bindService(explicitIntent, client.h, 1)) {
                                    u_2.d("BillingClient", "Service was bonded successfully.");
                                    return;
                                }
                                u_2.e("BillingClient", "Connection to Billing service is blocked.");
                                failureReason = 39;
                            } else {
                                u_2.e("BillingClient", "The device doesn't have valid Play Store.");
                                failureReason = 40;
                            }
                        }
                    } else {
                        failureReason = 41;
                    }
                    // Any failed bind resets the state to 0 so a later call can retry. The logged
                    // reason is 39 (bind refused), 40 (service outside the Play Store package), 41
                    // (no service found), or 1 when the resolved entry has no ServiceInfo.
                    client.a = 0;
                    u_2.d("BillingClient", "Billing service unavailable on device.");
                    EventLogger logger = client.f;
                    BillingResult unavailable = com.android.billingclient.api.e_2.c;
                    logger.logError(r0_2.k(failureReason, 6, unavailable));
                    onBillingSetupFinished(unavailable);
                }
            }
        }
    }

    /**
     * Runs the task at once if the client is ready; otherwise it queues the task and connects. The
     * idle timer is cancelled first and rescheduled after, and while a task is queued no new timer
     * starts.
     */
    public void runWhenConnected(final @NonNull PendingTask task) {
        delayHandler.removeCallbacksAndMessages(null);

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
        // Posted to the main looper so pendingTasks and purchases change on the main thread,
        // whichever thread reports setup.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (billingResult.a) {
                    case 0:
                        billingUnavailable = false;
                        BillingClient currentClient = billingClient;
                        while (!pendingTasks.isEmpty()) {
                            // A task is removed only after execute returns. Tasks queued during
                            // execute land at the tail and run in this same loop.
                            pendingTasks.get(0).execute(currentClient);
                            pendingTasks.remove(0);
                        }
                        // Schedule disconnection after one minute of no activity
                        scheduleDisconnect();
                        break;
                    // Billing unavailable wipes the in-memory purchases and the saved cache, so
                    // hasActiveSubscription stays false until purchases are processed again. This
                    // case falls into default, which only breaks.
                    case 3:
                        // Billing unavailable
                        billingUnavailable = true;
                        pendingTasks.clear();
                        // Reset any cached info
                        purchases.clear();
                        saveCachedPurchases();
                        scheduleDisconnect();
                    // Any other code leaves pendingTasks queued and schedules no disconnect.
                    default:
                        break;
                }
            }
        });
    }

    // Timeout (-3), service disconnected (-1), service unavailable (2) and network error (12)
    public static boolean isTransientError(final BillingManager billingManager, final BillingResult billingResult) {
        int responseCode = billingResult.a;
        return responseCode == -3
                || responseCode == -1
                || responseCode == 2
                || responseCode == 12;
    }

    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, final List<Purchase> purchaseList) {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run() {
                // A transient error only triggers a reconnect. The open purchase flow stays
                // unfinished and purchaseList is dropped.
                if (isTransientError(BillingManager.this, billingResult)) {
                    connectBillingClient();
                    return;
                }

                switch (billingResult.a) {
                    case 0:
                    {
                        break;
                    }
                    // Code 1 passes an empty, non-null message, which still takes the error path
                    // in completePurchase.
                    case 1:
                    {
                        // Canceled by the user
                        completePurchase(null, "");
                        break;
                    }
                    // Other failures end the flow with the result's message text.
                    default:
                        completePurchase(null, billingResult.b);
                }

                // 7: item already owned
                if (billingResult.a == 7) {
                    runWhenConnected(new PurchaseSetupListener(BillingManager.this));
                } else if (purchaseList != null && !purchaseList.isEmpty()) {
                    // Code 0 lands here, and a matching SKU completes the open flow with success.
                    processPurchases(purchaseList, true);
                }
            }
        });
    }

    public boolean hasActiveSubscription() {
        return getActiveSubscription() != null;
    }

    /**
     * The first SKU in subscriptionSkus order wins. purchaseTime is 0 when the field is missing,
     * so any stored purchase counts. The result is null only when none of the SKUs is in
     * purchases.
     */
    public ActiveSubscription getActiveSubscription() {
        if (!purchases.isEmpty()) {
            for (int i = 0; i < subscriptionSkus.length; ++i) {
                Purchase purchase = purchases.get(subscriptionSkus[i]);
                Long purchaseTimeMillis = purchase != null ? purchase.c.optLong("purchaseTime") : null;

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
     * Ends the open purchase flow; a null errorMessage asks for success. Flow and skuDetails are
     * cleared at the end, so later calls return at once.
     */
    public void completePurchase(Purchase purchase, String errorMessage) {
        if (purchaseFlow == null) {
            return;
        }

        PurchaseFlow tempPurchaseFlow = purchaseFlow;
        String expectedSku = skuDetails == null ? null : skuDetails.a();

        // Success needs the SKU being bought to be both in purchases (signature-verified) and in
        // this purchase's SKU list. Otherwise the generic invalid-purchase text replaces it.
        if (errorMessage == null && !(expectedSku != null &&
                purchases.containsKey(expectedSku) &&
                purchase != null &&
                purchase.a().contains(expectedSku))) {
            errorMessage = context.getString(R.string.error_iap_purchase_invalid);
        }

        // Reaching here implies that expectedSku and purchase are non-null.
        if (errorMessage == null) {
            if (expectedSku != null) {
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
                // Event ids 5, 6 and 7 stand for the 1w, 6m and 1y SKUs. 0 marks an unknown SKU
                // and logs nothing.
                if (eventTypeId != 0) {
                    String currencyCode = skuDetails.b.optString("price_currency_code");
                    JSONObject object = skuDetails.b;
                    // Prices are in micros and the original price is preferred: 4990000 becomes
                    // 4.99.
                    long rawPrice = object.has("original_price_micros") ? object.optLong("original_price_micros") : object.optLong("price_amount_micros");
                    double price = ((double) rawPrice) * 1e-6;
                    AnalyticsTracker tracker = AnalyticsTracker.provider == null ? null : (AnalyticsTracker) AnalyticsTracker.provider.get();
                    if (tracker != null) {
                        tracker.logTypedEvent(eventTypeId, null, currencyCode, price);
                    }
                }
            }

            // The purchase JSON is posted with the AppsFlyer id added, plus the advertising id
            // when it is known.
            String originalJson = purchase.a;
            AnalyticsTracker tracker = AnalyticsTracker.provider == null ? null : (AnalyticsTracker) AnalyticsTracker.provider.get();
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
                    CrashReporter reporter = CrashReporter.getInstance();
                    String message = StringConcat.concat("Exception parsing purchase JSON", originalJson);
                    CrashCore core = reporter.core;
                    // The log entry's time is relative to the CrashCore start, while the exception
                    // entry's time is absolute.
                    long elapsedMillis = System.currentTimeMillis() - core.startTime;
                    CrashController logController = core.controller;
                    LogWriteTask logTask = new LogWriteTask(logController, elapsedMillis, message);
                    logController.worker.submit(logTask);
                    CrashController exceptionController = reporter.core.controller;
                    Thread thread = Thread.currentThread();
                    long currentTimeMillis = System.currentTimeMillis();
                    ExceptionWriteTask exceptionTask = new ExceptionWriteTask(exceptionController, currentTimeMillis, e, thread);
                    CrashWorker worker = exceptionController.worker;
                    worker.submit(new WorkerTask(exceptionTask));
                }
            }

            // Both success and error are delivered on the flow Activity's UI thread.
            PurchaseFlowListener listener = tempPurchaseFlow.listener;
            if (listener != null) {
                tempPurchaseFlow.activity.runOnUiThread(new SwitchingRunnable(2, listener));
            }
        }
        else {
            if (tempPurchaseFlow.listener != null) {
                tempPurchaseFlow.activity.runOnUiThread(new PurchaseResultRunnable(tempPurchaseFlow, errorMessage));
            }
        }

        purchaseFlow = null;
        skuDetails = null;
    }

    /**
     * Rewrites the whole cache as one JSON object mapping purchase.b to purchase.a. A purchase
     * held under several SKUs is stored once because its key repeats.
     */
    public void saveCachedPurchases() {
        HashMap<String, String> purchaseJsonAndSignatureMap = new HashMap<>();

        for (Purchase purchase : purchases.values()) {
            purchaseJsonAndSignatureMap.put(purchase.b, purchase.a);
        }

        SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
        String purchasesDataJson;

        JSONObject object = new JSONObject();
        for (String key : purchaseJsonAndSignatureMap.keySet()) {
            try {
                object.put(key, purchaseJsonAndSignatureMap.get(key));
            } catch (JSONException ignored) {
            }
        }
        purchasesDataJson = object.toString();
        editor.putString("iabCachedPurchasesData", purchasesDataJson);
        editor.apply();
    }

    /**
     * Does nothing while tasks are queued. Otherwise it replaces any earlier timer, so each call
     * restarts the 60 s countdown.
     */
    public void scheduleDisconnect() {
        if (pendingTasks.isEmpty()) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BillingClient currentClient = billingClient;
                    if (currentClient != null) {
                        com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) currentClient;
                        client.f.logEvent(r0_2.p(12));
                        try {
                            client.d.unregister();
                            if (client.h != null) {
                                BillingServiceConnection connection = client.h;
                                synchronized (connection.lock) {
                                    connection.listener = null;
                                    connection.disconnected = true;
                                }
                            }
                            if (client.h != null && client.g != null) {
                                u_2.d("BillingClient", "Unbinding from service.");
                                client.e.unbindService(client.h);
                                client.h = null;
                            }
                            client.g = null;
                            ExecutorService executor = client.t;
                            if (executor != null) {
                                executor.shutdownNow();
                                client.t = null;
                            }
                        } catch (Exception e) {
                            u_2.f("BillingClient", "There was an exception while ending connection!", e);
                        } finally {
                            // 3: closed
                            client.a = 3;
                        }
                        // Cleared so the next connectBillingClient builds a fresh client instead
                        // of hitting the closed state.
                        billingClient = null;
                    }
                }
            }, 60000L);
        }
    }

    /**
     * name comes from subscriptionNames. purchaseTime is the purchase's epoch milliseconds, or 0
     * if absent.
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
     * constructor takes the TutorialPremium listener type, which PurchaseResultRunnable casts back
     * to.
     */
    public static final class PurchaseFlow {
        public final Activity activity;
        public final PurchaseFlowListener listener;

        public PurchaseFlow(TutorialPremium activity, TutorialPremium$PurchaseClick$PurchaseListener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }

    /**
     * Verifies and stores purchased SKUs, queues acknowledgements, and completes the open flow for
     * the SKU being bought. When saveCache is set, purchases are persisted afterwards.
     */
    public void processPurchases(
            final List<Purchase> skuPurchases,
            final boolean saveCache) {
        boolean verified;
        PublicKey key = null;
        Purchase purchase;
        Iterator<Purchase> it;
        Iterator<String> holder;
        String activeSku = skuDetails == null ? null : skuDetails.a();
        String skuName;
        for (it = skuPurchases.iterator(); it.hasNext(); ) {
            purchase = it.next();
            // purchaseState 4 marks a pending purchase, anything else counts as purchased
            switch (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) {
                case 1:
                {
                    // A missing "acknowledged" field counts as acknowledged, so only an explicit
                    // false queues an acknowledgement.
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        runWhenConnected(new AcknowledgePurchaseTask(this, purchase));
                    }

                    holder = purchase.a().iterator();
                    while (holder.hasNext()) {
                        skuName = holder.next();
                        // A SKU already present keeps its earlier purchase; a later purchase of it
                        // is neither checked nor stored.
                        if (!purchases.containsKey(skuName)) {
                            verified = false;
                            // The key is built at most once per call and only when some SKU needs
                            // checking. A missing RSA provider or an unparseable key throws out of
                            // the call.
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

                            String textToVerify = purchase.a;
                            String signature = purchase.b;
                            byte[] bytesToVerify;
                            bytesToVerify = null;
                            // Invalid Base64 leaves verified false.
                            try {
                                bytesToVerify = Base64.decode(signature, Base64.DEFAULT);
                            } catch (IllegalArgumentException ignored) {
                            }

                            if (bytesToVerify != null) {
                                // Key or signature errors leave verified false. Only a missing
                                // SHA1withRSA provider throws.
                                try {
                                    Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
                                    signatureAlgorithm.initVerify(key);
                                    // getBytes uses the platform default charset, which is UTF-8
                                    // on Android.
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

                                // Verified purchases for SKUs outside subscriptionSkus are
                                // discarded.
                                if (skuIndex >= 0) {
                                    purchases.put(skuName, purchase);
                                }
                            }
                        }

                        // This runs even when verification failed, and completePurchase then
                        // reports the invalid-purchase text. For a multi-SKU purchase only the
                        // first match acts, because the flow is cleared.
                        if (skuName.equals(activeSku)) {
                            completePurchase(purchase, null);
                        }
                    }

                    break;
                }
                case 2:
                {
                    // Pending purchase: only finishes the running purchase flow
                    if (purchase.a().contains(activeSku)) {
                        completePurchase(purchase, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (saveCache) {
            saveCachedPurchases();
        }
    }

    /**
     * Work that needs a ready client. execute receives the client to use.
     */
    public abstract static class PendingTask {
        public abstract void execute(@NonNull final BillingClient client);
    }

}
