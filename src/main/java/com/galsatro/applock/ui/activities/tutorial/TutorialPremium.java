/*
 * Subscription paywall in the tutorial. onCreate shows a spinner, hides the three option cards and
 * disables the buy button, then asks the shared BillingManager for details of the three
 * SUBSCRIPTION_SKUS. On success each card is bound to one SkuDetails and wrapped in a
 * PremiumOption; on failure a message is shown with a runnable that exits. Tapping a card changes
 * selectedSku, and the buy button starts a purchase flow for the SKU selected at that moment,
 * unless a subscription is already active. The close button and an already owned subscription both
 * leave through exitPremium.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.galsatro.applock.R;

import base.Navigator;
import app.billing.purchase.BillingManager;
import app.billing.purchase.MultiSkuQuery;
import app.billing.purchase.SubscriptionQuery;
import launcher.AppLockLauncher;
import app.tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Locale;

import net.time4j.Duration;
import net.time4j.IsoUnit;
import net.time4j.PrettyTime;

public class TutorialPremium extends AppLockLauncher
{
    /* List of skus */
    public static final String[] SUBSCRIPTION_SKUS = new String[] {
            "iap_premium_subscription_1w",
            "iap_premium_subscription_1y",
            "iap_premium_subscription_6m",
    };

    /**
     * Shared manager from BillingManager.getInstance; the details query and each purchase attempt
     * both go through it and read its billingUnavailable flag.
     */
    public BillingManager billing;
    /**
     * Starts on the yearly SKU, so that card is shown selected when details arrive;
     * PremiumOptionClickListener overwrites it on each card tap and the buy button reads it at tap
     * time.
     */
    public String selectedSku = "iap_premium_subscription_1y";
    /**
     * Filled in onSkuDetailsLoaded, one entry per card, and walked by PremiumOptionClickListener
     * to swap each card's views.
     */
    public final ArrayList<PremiumOption> options = new ArrayList<>();

    // Returns the part of the selected sku after the subscription prefix, or null
    @Nullable
    public static String getSkuPeriod(TutorialPremium owner)
    {
        if (TextUtils.isEmpty(owner.selectedSku) || !owner.selectedSku.startsWith("iap_premium_subscription_"))
            return null;

        // Example: "iap_premium_subscription_6m" gives "6m"; an empty SKU or one without the
        // prefix gives null, which is then passed as the analytics label.
        return owner.selectedSku.substring("iap_premium_subscription_".length());
    }

    public static void exitPremium(TutorialPremium owner)
    {
        // launchMode comes from AppLockLauncher: 0 hands off to Navigator.proceed, and any other
        // value just finishes this activity.
        if (owner.launchMode == 0)
        {
            Navigator.proceed(owner);
        }
        else
        {
            owner.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_premium);

        billing = BillingManager.getInstance(this);

        final View actionButton = findViewById(R.id.action_button);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TutorialPremium owner = TutorialPremium.this;

                // Log the purchase attempt
                AnalyticsTracker.logWithLabel(9, getScreenName(), TutorialPremium.getSkuPeriod(owner));

                // Dismiss if already owned
                if (billing.hasActiveSubscription())
                {
                    // With a subscription already active no flow starts; the screen exits and a
                    // separate event is logged instead.
                    exitPremium(owner);
                    AnalyticsTracker.logWithLabel(10, getScreenName(), TutorialPremium.getSkuPeriod(owner));
                    return;
                }

                BillingManager manager = billing;
                // The SKU is read at tap time, so the query uses whichever card was selected last.
                String sku = selectedSku;
                PurchaseListener listener = new PurchaseListener(owner);
                // The flow with this screen's PurchaseListener is stored on the manager, and its
                // skuDetails cleared, before either branch below runs, so each attempt starts from
                // a fresh flow.
                manager.purchaseFlow = new BillingManager.PurchaseFlow(owner, listener);
                manager.skuDetails = null;
                if (manager.billingUnavailable)
                {
                    // When billing is unavailable no connection is attempted; the purchase is
                    // completed at once with a null result and the localized error.
                    manager.completePurchase(null, owner.getString(R.string.error_iap_not_available));
                }
                else
                {
                    manager.runWhenConnected(new SubscriptionQuery(manager, sku, owner));
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AnalyticsTracker.logWithLabel(11, getScreenName(), null);
                exitPremium(TutorialPremium.this);
            }
        });

        ((TextView)findViewById(R.id.disclaimer)).setMovementMethod(LinkMovementMethod.getInstance());

        final ProgressBar roller = findViewById(R.id.roller);
        roller.setVisibility(View.VISIBLE);

        // The three cards in left, center, right order; onSkuDetailsLoaded pairs them by index
        // with the returned details.
        final View[] optionViews = new View[3];
        optionViews[0] = findViewById(R.id.option_left);
        optionViews[1] = findViewById(R.id.option_center);
        optionViews[2] = findViewById(R.id.option_right);

        for (View v: optionViews)
            v.setVisibility(View.INVISIBLE);

        // The button stays disabled until details load, so no purchase can start before the cards
        // are bound.
        actionButton.setEnabled(false);

        BillingManager.SkuDetailsListener detailsListener = new BillingManager.SkuDetailsListener()
        {
            @Override
            public void onSkuDetailsLoaded(@NonNull SkuDetails[] skus)
            {
                actionButton.setEnabled(true);
                roller.setVisibility(View.INVISIBLE);

                int i = 0;
                for (View v: optionViews)
                {
                    v.setVisibility(View.VISIBLE);
                    // Reads skus[0] to skus[2], so the i-th detail returned by the query goes to
                    // the i-th card.
                    final SkuDetails skuData = skus[i];
                    // Only the yearly SKU is flagged as the deal; isSelected is true for the card
                    // matching selectedSku, which is the yearly one unless it has been changed.
                    options.add(new PremiumOption(v,
                            skuData,
                            "iap_premium_subscription_1y".equalsIgnoreCase(skuData.getSku()),
                            selectedSku.equalsIgnoreCase(skuData.getSku()),
                            new PremiumOption.PremiumOptionListener()
                    {
                        @Override
                        public TutorialPremium getOwner()
                        {
                            return TutorialPremium.this;
                        }
                    }));
                    i++;
                }
            }

            @Override
            public void onSkuDetailsError(String error)
            {
                // On failure the message is shown with PremiumExitRunnable, whose run leaves the
                // screen through exitPremium.
                showMessage(TutorialPremium.this, error, new PremiumExitRunnable(TutorialPremium.this));
            }
        };

        // Same fallback as the purchase path: with billing unavailable, the error goes straight to
        // onSkuDetailsError.
        if (billing.billingUnavailable)
        {
            detailsListener.onSkuDetailsError(getString(R.string.error_iap_not_available));
        }
        else
        {
            // MultiSkuQuery asks for all three SUBSCRIPTION_SKUS and is handed to runWhenConnected
            // with detailsListener as its receiver.
            billing.runWhenConnected(new MultiSkuQuery(billing, SUBSCRIPTION_SKUS, this, detailsListener));
        }

        // Logged on every creation, after the query has been started on either branch.
        AnalyticsTracker.logWithLabel(8, getScreenName(), null);
    }

    /**
     * Listener of this screen's purchase flow. BillingManager hands the flow's result back to the
     * screen through it.
     */
    public static final class PurchaseListener implements BillingManager.PurchaseFlowListener
    {
        /**
         * The screen that the purchase flow reports back to.
         */
        public final TutorialPremium owner;

        public PurchaseListener(TutorialPremium owner)
        {
            this.owner = owner;
        }
    }

    // An option, from among those available, of purchasing premium
    public static final class PremiumOption
    {
        /**
         * Each card has two views bound to the same data; selection only swaps which one is
         * visible.
         */
        public final View normalView, selectedView;
        public final PremiumOptionListener listener;
        public final SkuDetails details;

        public PremiumOption(View container, SkuDetails skuDetails, boolean isDeal, boolean isSelected, PremiumOptionListener listener)
        {
            normalView = container.findViewById(R.id.normal);
            // Only the normal view takes taps; the selected view has no listener, so tapping the
            // card that is already chosen does nothing.
            normalView.setOnClickListener(new PremiumOptionClickListener(this));

            selectedView = container.findViewById(R.id.selected);

            this.listener = listener;
            details = skuDetails;

            bindOption(normalView, isDeal, skuDetails);
            bindOption(selectedView, isDeal, skuDetails);

            // Exactly one of the two views is visible at a time.
            normalView.setVisibility(isSelected?View.INVISIBLE:View.VISIBLE);
            selectedView.setVisibility(isSelected?View.VISIBLE:View.INVISIBLE);
        }

        /**
         * The input is an ISO-8601 period such as "P1W" or "P6M"; PrettyTime prints it in the
         * default locale, e.g. "6 months" in English. Any parse or print failure returns the input
         * unchanged.
         */
        public static String formatPeriod(String input)
        {
            try
            {
                Duration<IsoUnit> period = Duration.parsePeriod(input);

                Locale locale = Locale.getDefault();

                PrettyTime prettyTime = PrettyTime.of(locale);

                return prettyTime.print(period);
            }
            catch (Exception ignore)
            {
                return input;
            }
        }

        public static void bindOption(View container, boolean isDeal, SkuDetails skuDetails)
        {
            Context context = container.getContext();

            final TextView topLabel = container.findViewById(R.id.top_label);
            // A missing field reads as "", so an absent trial reads as empty below.

            // If the purchase is a deal, display a "deal"
            if (isDeal)
                topLabel.setText(R.string.text_premium_option_deal);
            // Otherwise, display the period
            else
                topLabel.setText(formatPeriod(skuDetails.getSubscriptionPeriod()));

            // Trial period, empty if there is no trial
            final String trialPeriod = skuDetails.getFreeTrialPeriod();

            final TextView centerLabel = container.findViewById(R.id.center_label);

            // If no trial, display the price
            if (TextUtils.isEmpty(trialPeriod))
            {
                // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to
                // avoid scaling it a second time; the price-only layout uses font_size_14_fixed.
                float smallTextSize = context.getResources().getDimension(R.dimen.font_size_14_fixed);
                centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
                centerLabel.setText(skuDetails.getPrice());
            }
            // If a trial is present, instead of the price, we will display "free trial" and indicate the price on the bottom
            else
            {
                // With a trial, the center shows the trial text at font_size_12_fixed and the
                // price moves to the bottom label.
                float largeTextSize = context.getResources().getDimension(R.dimen.font_size_12_fixed);
                centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
                centerLabel.setText(R.string.text_premium_option_trial);
            }

            final TextView bottomLabel = container.findViewById(R.id.bottom_label);

            // If there is no trial, hide the bottom label
            if (TextUtils.isEmpty(trialPeriod))
            {
                bottomLabel.setVisibility(View.GONE);
            }
            // If a trial is present, indicate both charge and trial
            else
            {
                bottomLabel.setVisibility(View.VISIBLE);
                // The charge text is filled with the formatted trial period, the price and the
                // formatted subscription period; e.g. "P1W" and "P1Y" become "1 week" and "1 year"
                // in English, around the price.
                bottomLabel.setText(
                        context.getString(
                                R.string.text_premium_option_charge,
                                formatPeriod(skuDetails.getFreeTrialPeriod()),
                                skuDetails.getPrice(),
                                formatPeriod(skuDetails.getSubscriptionPeriod()))
                );
            }
        }

        /**
         * Lets PremiumOptionClickListener reach the screen whose selectedSku and options it
         * updates.
         */
        public interface PremiumOptionListener
        {
            // The screen that shows this option
            TutorialPremium getOwner();
        }
    }
}
