/*
 * Runnable that sets a text view's text and visibility together; Lock runs it at once or posts it
 * 500 ms later for delayed error messages.
 */
package com.galsatro.applock.ui.components;

import android.widget.TextView;

public final class SetTextRunnable implements Runnable {
    public final TextView view;
    public final String text;
    public final int visibility;

    public SetTextRunnable(TextView textView, String errorText, int newState) {
        view = textView;
        text = errorText;
        visibility = newState;
    }

    @Override
    public final void run() {
        view.setText(text);
        view.setVisibility(visibility);
    }
}
