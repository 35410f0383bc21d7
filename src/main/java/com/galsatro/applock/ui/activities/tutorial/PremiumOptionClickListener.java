/*
 * Handles a tap on an option card. It stores that option's SKU as the screen's selectedSku, then
 * walks every option of the screen. For each one it shows the selected view only where the SKU
 * matches, ignoring case, and the normal view for the rest.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.view.View;

public final class PremiumOptionClickListener implements View.OnClickListener {
    public final TutorialPremium.PremiumOption option;

    public PremiumOptionClickListener(TutorialPremium.PremiumOption option) {
        this.option = option;
    }

    @Override
    public final void onClick(View v) {
        TutorialPremium owner = option.listener.getOwner();

        owner.selectedSku = option.details.getSku();

        for (TutorialPremium.PremiumOption option : owner.options)
        {
            boolean selected = option.details.getSku().equalsIgnoreCase(owner.selectedSku);
            option.normalView.setVisibility(selected?View.INVISIBLE:View.VISIBLE);
            option.selectedView.setVisibility(selected?View.VISIBLE:View.INVISIBLE);
        }
    }
}
