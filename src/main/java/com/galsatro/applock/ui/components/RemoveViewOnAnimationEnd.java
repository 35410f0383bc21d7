/*
 * Animator listener that removes a given view from its parent group once an animation ends. Lock
 * uses it so a faded-out input view is detached only after the fade finishes.
 */
package com.galsatro.applock.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class RemoveViewOnAnimationEnd extends AnimatorListenerAdapter {
    public final ViewGroup group;
    public final View view;

    public RemoveViewOnAnimationEnd(ViewGroup group, View view) {
        this.group = group;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        group.removeView(view);
    }
}
