/*
 * Tutorial step that asks the system to stop battery optimisation for this app, then moves on. The
 * first tap sends the request and sets actionTriggered. The step proceeds on a tap when the
 * setting is unavailable or already off, on any later tap, or in onResume once the flag is set,
 * whatever the user chose in the system prompt.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.os.Bundle;
import android.view.View;

import com.galsatro.applock.R;

import base.Navigator;
import app.base.BaseActivity;
import app.lock.util.PermissionUtils;

public class TutorialAdditionalSettings extends BaseActivity {
    public boolean actionTriggered = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_additional_settings);

        View btnAction = findViewById(R.id.action_button);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if(actionTriggered || !PermissionUtils.isBatteryOptimizationSettingAvailable(TutorialAdditionalSettings.this)
                    || PermissionUtils.isBatteryOptimizationDisabled(TutorialAdditionalSettings.this))
                    Navigator.proceed(TutorialAdditionalSettings.this);
                else {
                    actionTriggered = true;
                    PermissionUtils.requestIgnoreBatteryOptimizations(TutorialAdditionalSettings.this);
                }
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(actionTriggered)
            Navigator.proceed(this);
    }
}
