/*
 * Tutorial step where the user picks an account for later lock restoration, saved to
 * "accountForRestore" as name, "####", type. needsAccountBinding says the step is needed when no
 * stored value splits into an account or when the "accountForRestoreChange" flag is set. onStart
 * skips the step when binding is not needed. The button opens the account chooser, and
 * onActivityResult stores the pick and proceeds. onStop removes the change flag, so once the
 * screen has been left the decision rests on the stored account alone.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.galsatro.applock.R;
import com.galsatro.applock.data.RestoreAccount;

import base.Navigator;
import app.base.BaseActivity;

public class TutorialBindAccount extends BaseActivity {
    public static boolean needsAccountBinding(Context context) {
        SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(context);

        String stored = prefsGlobal.getString("accountForRestore", "");
        RestoreAccount account = null;
        if (!stored.isEmpty()) {
            int separator = stored.indexOf("####");
            if (separator != -1)
                account = new RestoreAccount(stored.substring(0, separator), stored.substring(separator + 4));
        }

        // Example: a stored "n####t" with no change flag returns false; an empty or separator-less
        // value returns true.
        return account == null || prefsGlobal.getBoolean("accountForRestoreChange", false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_bindaccount);

        View btnAccount = findViewById(R.id.action_button);
        btnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent;
                // API 23 and later use the 7-argument picker intent. Older versions use the
                // platform account chooser limited to GOOGLE_ACCOUNT_TYPES.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    intent = AccountManager.newChooseAccountIntent(null, null, RestoreAccount.GOOGLE_ACCOUNT_TYPES, null, null, null, null);
                else
                    intent = AccountManager.newChooseAccountIntent(
                        null, null,
                        RestoreAccount.GOOGLE_ACCOUNT_TYPES,
                        true, null, null,
                        null, null);

                // 0x1001 is checked again in onActivityResult to pick out this chooser's result.
                startActivityForResult(intent, 0x1001);
            }
        });
    }

    @Override
    public final void onStop() {
        super.onStop();

        //Reset account change flag
        SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(this);
        prefsGlobal.edit().remove("accountForRestoreChange").apply();
    }

    @Override
    public final void onStart() {
        super.onStart();

        if(!needsAccountBinding(this))
            Navigator.proceed(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 0x1001) {
            // Stays null on a cancelled pick, a null data intent, or a missing name or type. In
            // those cases the stored account is left as it was and the user stays on this screen.
            RestoreAccount account = null;
            //Save account for restore
            if (Activity.RESULT_OK == resultCode && data != null) {
                String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                if(name != null && type != null)
                    account = new RestoreAccount(name, type);
            }

            if (account != null) {
                // Both edits use apply, which updates the in-memory preferences at once. The
                // following needsAccountBinding call therefore already sees the new account and no
                // change flag, and proceeds.
                SharedPreferences prefsGlobal = PreferenceManager.getDefaultSharedPreferences(this);
                //Clear change flag after change
                prefsGlobal.edit().remove("accountForRestoreChange").apply();
                //Store new account
                prefsGlobal.edit().putString("accountForRestore", account.name + "####" + account.type).apply();

                //Skip to next step if needed
                if (!needsAccountBinding(this))
                    Navigator.proceed(this);
            }
        }
    }
}
