/*
 * Account subclass that asks the system AccountManager to confirm the user's credentials for this
 * account. The outcome reaches a boolean listener through RestoreAccountCallback.
 */
package com.galsatro.applock.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

public class RestoreAccount extends Account {
    public static final String[] GOOGLE_ACCOUNT_TYPES = {
            "com.google"
    };

    public RestoreAccount(String name, String type) {
        super(name, type);
    }

    public interface ConfirmResultListener {
        void onResult(boolean success);
    }

    public final void confirmCredentials(Activity activity, ConfirmResultListener l) {
        final AccountManager am = AccountManager.get(activity);

        // The options carry this account's own name and type. The confirmation UI is launched from
        // the given activity, and the null handler makes AccountManager run the callback on the
        // main thread.
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ACCOUNT_NAME, name);
        options.putString(AccountManager.KEY_ACCOUNT_TYPE, type);
        am.confirmCredentials(
                this,
                options,
                activity,
                new RestoreAccountCallback(l),
                null);
    }
}
