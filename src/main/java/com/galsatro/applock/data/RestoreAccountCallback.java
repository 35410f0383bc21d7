/*
 * Turns an AccountManager future into one boolean for a RestoreAccount listener: true only when
 * the result bundle's KEY_BOOLEAN_RESULT is true.
 */
package com.galsatro.applock.data;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;

public final class RestoreAccountCallback implements AccountManagerCallback<Bundle> {

    public final RestoreAccount.ConfirmResultListener listener;

    public RestoreAccountCallback(RestoreAccount.ConfirmResultListener l) {
        this.listener = l;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        RestoreAccount.ConfirmResultListener l = listener;
        // getResult throws on cancellation, authenticator or I/O failure. Any exception, including
        // one from a null bundle, is caught and reported as false, so the listener still gets an
        // answer.
        try {
            Bundle bnd = future.getResult();
            final Intent intent = (Intent) bnd.get(AccountManager.KEY_INTENT);
            l.onResult(bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        } catch (Exception e) {
            l.onResult(false);
        }
    }
}
