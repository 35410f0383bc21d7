/*
 * Frame layout that shows how many more apps can be locked for free, or an unlimited-apps label
 * once none remain. It rebuilds that content whenever the store reports a change through
 * onChanged. With an active subscription it shows nothing; otherwise it sets a click listener that
 * launches AppLockLauncher.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.billing.purchase.BillingManager;
import app.lock.LockedAppsStore;

import com.galsatro.applock.R;

public class LockedAppsCounter extends FrameLayout implements LockedAppsStore.LockListener {
    public LockedAppsStore lockedApps;

    public LockedAppsCounter(@NonNull Context context, AttributeSet attrs){
        super(context, attrs);

    }

    @Override
    public final void onChanged()
    {
        updateCounter();
    }

    public final void updateCounter() {
        // Old labels are removed first, so a subscriber ends up with an empty view; lockedApps
        // must be set before this runs for non-subscribers.
        removeAllViews();

        Context context = getContext();
        if (BillingManager.getInstance(context).hasActiveSubscription())
            return;

        LockedAppsStore store = lockedApps;
        int leftToLock;
        if (BillingManager.getInstance(store.context).hasActiveSubscription()) {
            leftToLock = Integer.MAX_VALUE;
        } else {
            synchronized (LockedAppsStore.class) {
                // Read under the LockedAppsStore class lock. For example, maxFreeApps 3 with 1
                // locked package gives 2, while 3 or more locked packages give the unlimited
                // label.
                leftToLock = (int) (store.maxFreeApps - store.lockedPackages.size());
            }
        }
        if (leftToLock <= 0) {
            View.inflate(context, R.layout.label_unlock_unlimited_apps, this);
        } else {
            View.inflate(context, R.layout.label_lock_limit_apps, this);
            ((TextView) findViewById(R.id.apps_left)).setText(context.getString(R.string.text_locked_apps_left_fmt, leftToLock));
        }

        setOnClickListener(new UnlockClickListener(context));
    }
}
