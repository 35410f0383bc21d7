/*
 * Tutorial step asking for usage-access permission. onStart moves on through Navigator.proceed as
 * soon as hasUsageStatsPermission is true, on any Android version. The action button opens the
 * system usage-access settings on API 21 and later, falling back to the app's settings page. It
 * then replaces any earlier ConditionWatcher with one that checks hasUsageStatsPermission and
 * proceeds on success. onDestroy cancels that watcher's task.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.galsatro.applock.R;

import app.base.BaseActivity;
import base.Navigator;
import app.lock.util.ConditionWatcher;
import app.lock.util.PermissionUtils;

public class TutorialUsageAccess extends BaseActivity
{
    public static final int INITIAL_STATE = 0;

    public ConditionWatcher pendingCheck = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_usageaccess);

        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @TargetApi(21)
            public void onClick(View v)
            {
                // Below API 21 no settings screen is opened, but the watcher below is still
                // created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // A device with no activity for the usage-access action gets the app's own
                        // settings page instead of an uncaught exception.
                        PermissionUtils.openAppSettings(TutorialUsageAccess.this);
                    }
                }

                final TutorialUsageAccess owner = TutorialUsageAccess.this;

                // Cancelling the earlier task first keeps a single watcher even after repeated
                // taps.
                if (pendingCheck != null)
                {
                    pendingCheck.pollingTask.cancel(true);
                    pendingCheck = null;
                }

                ConditionWatcher.PollCallback callback = new ConditionWatcher.PollCallback() {
                    @Override
                    public void onConditionMet() {
                        Navigator.proceed(owner);
                    }

                    @Override
                    public boolean checkCondition() {
                        return PermissionUtils.hasUsageStatsPermission(TutorialUsageAccess.this);
                    }
                };

                pendingCheck = new ConditionWatcher(callback);
            }
        });
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        if (pendingCheck != null)
        {
            pendingCheck.pollingTask.cancel(true);
            pendingCheck = null;
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Checked on every start, so coming back from settings with access granted leads straight
        // to the next step.
        boolean shouldSkip = PermissionUtils.hasUsageStatsPermission(this);

        if (shouldSkip)
            Navigator.proceed(this);
    }
}
