/*
 * Activity callbacks that start the locker service each time any activity starts, and keep
 * Application.currentComponent pointing at the resumed activity.
 */
package com.galsatro.applock;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galsatro.applock.service.LockerService;

public final class LifecycleTracker implements android.app.Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        LockerService.start(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Application.currentComponent = activity.getComponentName();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Cleared on every pause, so between one activity's pause and the next one's resume the
        // field is null rather than naming an activity that is no longer in front.
        Application.currentComponent = null;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
