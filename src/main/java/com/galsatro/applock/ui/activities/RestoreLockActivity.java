/*
 * Confirms the user's credentials for a stored restore account before a new lock can be created.
 * Both startIfAccountStored and onStart read the "accountForRestore" preference, stored as name,
 * "####", then type, and treat a missing or unsplittable value as no account. The static starter
 * launches this activity only when an account parses. onStart then runs the confirmation once and,
 * on success, hands the caller's flags and target package on to TutorialCreateLock. The activity
 * finishes whether or not confirmation succeeds.
 */
package com.galsatro.applock.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.galsatro.applock.R;
import com.galsatro.applock.data.RestoreAccount;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

import app.base.BaseActivity;

public class RestoreLockActivity extends BaseActivity {
    public static void startIfAccountStored(Context context, int runFlags, String onSuccessPackage) {
        //Check if credentials available
        String stored = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("accountForRestore", "");
        RestoreAccount account = null;
        if (!stored.isEmpty()) {
            // Splits at the first "####": for "n####t" the separator is 1, so the name is "n" and
            // the type is taken from index 5, giving "t".
            int separator = stored.indexOf("####");
            if (separator != -1)
                account = new RestoreAccount(stored.substring(0, separator), stored.substring(separator + 4));
        }
        if(account == null)
            return;

        Intent intent = new Intent(context, RestoreLockActivity.class);
        // runFlags is passed twice: as launch flags here, and as an extra so that onStart's
        // success path can put the same flags on the next activity.
        intent.addFlags(runFlags);
        intent.putExtra("lockPackageId", onSuccessPackage);
        intent.putExtra("runFlags", runFlags);
        context.startActivity(intent);
    }

    public boolean restoreChecked = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restore_lock);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // onStart runs again each time the activity becomes visible, such as after another screen
        // has covered it. The flag limits the credential check to one run per instance.
        if(!restoreChecked) {
            restoreChecked = true;
            //Check if credentials available
            String stored = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("accountForRestore", "");
            RestoreAccount account = null;
            if (!stored.isEmpty()) {
                int separator = stored.indexOf("####");
                if (separator != -1)
                    account = new RestoreAccount(stored.substring(0, separator), stored.substring(separator + 4));
            }
            if (account == null) {
                finish();
                return;
            }

            account.confirmCredentials(this, new RestoreAccount.ConfirmResultListener() {
                @Override
                public final void onResult(boolean success) {
                    if (success) {
                        Intent intent = new Intent(RestoreLockActivity.this, TutorialCreateLock.class);
                        intent.addFlags(getIntent().getIntExtra("runFlags", 0));
                        intent.putExtra("lockPackageId", getIntent().getStringExtra("lockPackageId"));
                        startActivity(intent, null);
                    }
                    finish();
                }
            });
        }
    }
}
