/*
 * Opens TutorialPremium either from the main screen's drawer or directly as the tutorial's last
 * step. BillingStandin supplies the product details and records which purchase flows are launched.
 * FreshStart resets process state before and after each test and marks the tutorial done in setUp;
 * the tutorial test undoes that by writing tutorialCompleted false. Each test ends by dismissing
 * an error dialog, which either finishes the screen or, in the tutorial, leads on to the main
 * screen.
 */
package com.galsatro.applock.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingStandin;
import com.android.billingclient.api.SkuDetails;
import com.galsatro.applock.AppRunner;
import com.galsatro.applock.FreshStart;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.MainActivity;


import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.billing.purchase.BillingManager;
import base.Navigator;

/** Job 17: the premium screen opened from the drawer, with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TutorialPremiumTest {
    @Before
    public void setUp() {
        FreshStart.newProcess();
        FreshStart.tutorialDone();
    }

    @After
    public void tearDown() {
        FreshStart.newProcess();
    }

    /**
     * Builds subscription JSON from the period. For example, "1w" gives productId
     * iap_premium_subscription_1w and subscriptionPeriod "P1W". An empty trial means no free
     * trial, and "P3D" is shown as "3 days free".
     */
    private static SkuDetails sku(String period, String price, String trial) throws JSONException {
        return new SkuDetails("{\"productId\":\"iap_premium_subscription_" + period + "\",\"type\":\"subs\","
                + "\"price\":\"" + price + "\",\"price_amount_micros\":1,\"price_currency_code\":\"USD\","
                + "\"subscriptionPeriod\":\"P" + period.toUpperCase() + "\",\"freeTrialPeriod\":\"" + trial + "\"}");
    }

    /** Opens the drawer's premium item on the main screen. */
    private static TutorialPremium openPremiumFromDrawer(AppRunner app) {
        final MainActivity main = (MainActivity) app.activity();
        // The premium item has to be visible in the drawer before it is invoked.
        assertTrue(main.navigationView.getMenu().findItem(R.id.mi_premium).isVisible());
        main.navigationView.getMenu().performIdentifierAction(R.id.mi_premium, 0);
        return (TutorialPremium) app.follow().activity();
    }

    /**
     * Returns the text of the most recent dialog, after checking that it is still showing.
     */
    private static String dialogMessage() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void drawerOpensThreeOffersAndAPickStartsTheUnpaidBillingFlow() throws Exception {
        BillingStandin.setSkuDetails(Arrays.asList(sku("1w", "$0.99", ""), sku("6m", "$9.99", ""),
                sku("1y", "$14.99", "P3D")));
        final AppRunner app = FreshStart.toMainScreen();
        final TutorialPremium premium = openPremiumFromDrawer(app);

        assertEquals(3, premium.options.size());
        final String text = AppRunner.visibleText(premium);
        assertTrue(text, text.contains("1 week\n$0.99\n") && text.contains("6 months\n$9.99\n")
                && text.contains("Best deal\nFree trial\n3 days free, then $14.99 every 1 year\n"));
        assertTrue(premium.findViewById(R.id.action_button).isEnabled());

        premium.options.get(2).normalView.performClick();
        assertEquals("iap_premium_subscription_6m", premium.selectedSku);
        premium.findViewById(R.id.action_button).performClick();
        app.follow();

        assertEquals(Collections.singletonList("iap_premium_subscription_6m"), BillingStandin.launchedSkus());
        assertEquals("Billing service unavailable on device.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        app.follow();
        assertTrue(premium.isFinishing());
        // The failed flow leaves no active subscription.
        assertFalse(BillingManager.getInstance(premium).hasActiveSubscription());
    }

    @Test
    public void withoutProductsTheErrorDialogShowsAndClosesTheScreen() {
        // No SKU details are set, so no product is found and the buy button stays disabled.
        final AppRunner app = FreshStart.toMainScreen();
        final TutorialPremium premium = openPremiumFromDrawer(app);

        assertEquals(premium.getString(R.string.error_iap_cant_find_product), dialogMessage());
        assertFalse(premium.findViewById(R.id.action_button).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        app.follow();
        assertTrue(premium.isFinishing());
        assertTrue(BillingStandin.launchedSkus().isEmpty());
    }

    /** As the tutorial's last step (started with no mode), an error goes on to the main screen. */
    @Test
    public void inTheTutorialAnErrorGoesOn() {
        final Application context = RuntimeEnvironment.getApplication();
        // Undoes setUp's completed tutorial; with no mode extra in the intent, launchMode stays 0,
        // which means the tutorial step.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tutorialCompleted", false).commit();
        // Frames are paused, so the main looper is stepped by hand, ten times 100 ms, until the
        // error dialog is up.
        ShadowChoreographer.setPaused(true);
        final TutorialPremium premium = Robolectric.buildActivity(TutorialPremium.class,
                new Intent(context, TutorialPremium.class)).setup().get();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(0, premium.launchMode);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog in tutorial mode marks the tutorial complete and starts
        // MainActivity.
        assertTrue(Navigator.isTutorialComplete(context));
        assertEquals(MainActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
