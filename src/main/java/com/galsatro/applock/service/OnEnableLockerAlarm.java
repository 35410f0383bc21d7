/*
 * Receives a broadcast and, whatever the intent holds, asks a new LockerService.Enabler to enable
 * the locker with the receiver's context.
 */
package com.galsatro.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnEnableLockerAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are never read, so every delivered broadcast leads to the
        // same enable call.
        new LockerService.Enabler().enable(context);
    }

}
