/*
 * Robolectric tests of the BillingManager subscription state seen after app launches. Owned
 * subscriptions are handed to BillingStandin before launch, then hasActiveSubscription and the
 * cached purchase preference are read. A third test moves the main looper's clock to watch the
 * billing client drop after a minute idle and return for a queued task. FreshStart.newProcess runs
 * before and after each test, so the singleton and stored state of one test do not reach the next.
 */
package app.billing.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandin;
import com.android.billingclient.api.Purchase;
import com.galsatro.applock.AppRunner;
import com.galsatro.applock.FreshStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.security.spec.InvalidKeySpecException;
import java.time.Duration;
import java.util.Collections;

/** Job 18: the subscription state BillingManager keeps from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BillingManagerTest {
    @Before
    public void setUp() {
        FreshStart.newProcess();
    }

    @After
    public void tearDown() {
        FreshStart.newProcess();
    }

    private static void owns(int purchaseState) throws Exception {
        // Builds one subscription Purchase from JSON with the given purchaseState: the test named
        // for a purchase passes 0, the pending one passes 4.
        BillingStandin.setPurchases("subs", Collections.singletonList(new Purchase(
                "{\"productId\":\"iap_premium_subscription_1y\",\"purchaseState\":" + purchaseState
                        + ",\"purchaseTime\":1,\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl")));
    }

    private static BillingManager billing() {
        return BillingManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The owned purchases are queried at start and each is checked against the public key, which is
     * a placeholder no key parser accepts: the check throws out of the start (the app stops), and
     * premium stays off.
     */
    @Test
    public void aPurchaseHandedToTheStandinDoesNotMakeTheUserPremium() throws Exception {
        owns(0);
        // The launch itself must throw, and the cause must be the key-spec exception, so no
        // purchase gets through the check.
        final RuntimeException thrown = assertThrows(RuntimeException.class, AppRunner::launch);
        assertTrue(thrown.getCause() instanceof InvalidKeySpecException);
        assertFalse(billing().hasActiveSubscription());
        // No purchase data is cached either: the preference key stays unset.
        assertNull(billing().preferences.preferences.getString("iabCachedPurchasesData", null));
    }

    @Test
    public void aPendingPurchaseIsNotPremium() throws Exception {
        owns(4);
        // Here the launch completes, unlike the case above, because a test fails on any exception.
        AppRunner.launch();
        assertFalse(billing().hasActiveSubscription());
    }

    @Test
    public void disconnectsAfterAMinuteIdleAndReconnectsForTheNextTask() {
        final BillingManager billing = billing();
        // 59 seconds of idle clock keeps the client connected, just under the minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(billing.billingClient.isReady());
        // Two more seconds pass the minute mark, and the client field is cleared to null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(billing.billingClient);

        final BillingClient[] ranWith = {null};
        billing.runWhenConnected(new BillingManager.PendingTask() {
            @Override
            public void execute(@NonNull BillingClient client) {
                ranWith[0] = client;
            }
        });
        // With no client the task is held rather than run at once; idling the looper lets the
        // reconnect finish and run it with a ready client.
        assertNull(ranWith[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ranWith[0].isReady());
    }
}
