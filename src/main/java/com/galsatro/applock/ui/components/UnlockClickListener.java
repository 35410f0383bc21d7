/*
 * Click listener that, on each click, calls AppLockLauncher.launch with the context given at
 * construction and the fixed value 1.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.view.View;

import launcher.AppLockLauncher;

public final class UnlockClickListener implements View.OnClickListener {
    public final Context context;

    public UnlockClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        AppLockLauncher.launch(context, 1);
    }
}
