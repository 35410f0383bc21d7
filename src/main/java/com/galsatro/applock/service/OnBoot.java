/*
 * Starts the locker service from any broadcast this receiver gets, whatever the intent's action or
 * extras.
 */
package com.galsatro.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LockerService.start(context);
    }
}
