package com.galsatro.applock.ui.activities.tutorial.fragments;

import androidx.annotation.NonNull;
import androidx.preference.b_2;

import permissions.PermissionHelper;

public class TutorialPreferencesFragment extends b_2
{
    public final PermissionHelper tutorial = new PermissionHelper();

    /**
     * Only the request code is forwarded; the permission names and grant results are not passed to
     * the helper.
     */
    @Override
    public final void K(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        tutorial.onPermissionResult(requestCode);
    }

    @Override
    public final void L() {
        R = true;
        tutorial.update();
    }

    @Override
    public final void k0() {
        i0(com.galsatro.applock.R.xml.preferences_tutorial);

        // Runs after the tutorial preference XML has been loaded by i0.
        tutorial.attach(m(), this);
    }
}
