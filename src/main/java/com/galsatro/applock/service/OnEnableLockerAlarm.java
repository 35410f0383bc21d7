package com.galsatro.applock.service;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enables the locker on every broadcast it receives; the intent's action and extras are never
 * read.
 */
public class OnEnableLockerAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // reading the static field makes sure LockerService is initialized before enabling
        NotificationChannel channel = LockerService.notificationChannel;
        new LockerService.Enabler().enable(context);
    }

}
