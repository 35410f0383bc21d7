/*
 * Tutorial step asking for the draw-over-other-apps permission. onStart moves to the next step
 * through Navigator.proceed when the device runs Android 9 or lower, or when the permission is
 * already granted. The action button opens the overlay permission request and replaces any earlier
 * ConditionWatcher with a new one. That watcher's check is canDrawOverlays and its success action
 * is Navigator.proceed. onDestroy cancels the watcher's task so it is not left running after the
 * screen is gone.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.galsatro.applock.R;

import app.base.BaseActivity;
import base.Navigator;
import app.lock.util.ConditionWatcher;
import app.lock.util.PermissionUtils;

public class TutorialOverlay extends BaseActivity
{
    public static final int INITIAL_STATE = 0;

    public ConditionWatcher pendingCheck = null;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_overlay);

        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @TargetApi(21)
            public void onClick(View v)
            {
                TutorialOverlay owner = TutorialOverlay.this;

                PermissionUtils.requestOverlayPermission(owner);

                // Only one watcher is kept: the earlier one's task is cancelled before a second
                // tap replaces it, so repeated taps do not leave several tasks running.
                if (pendingCheck != null)
                {
                    pendingCheck.pollingTask.cancel(true);
                    pendingCheck = null;
                }

                pendingCheck = new ConditionWatcher(new ConditionWatcher.PollCallback() {
                    @Override
                    public void onConditionMet() {
                        Navigator.proceed(owner);
                    }

                    @Override
                    public boolean checkCondition() {
                        return PermissionUtils.canDrawOverlays(owner);
                    }
                });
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

        // onStart runs again when the user comes back from the permission screen, so a grant made
        // there also leads onward here. Example: on API 28 the step is skipped at once.
        boolean shouldSkip = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || PermissionUtils.canDrawOverlays(this);
        if (shouldSkip)
            Navigator.proceed(this);
    }
}
