/*
 * Text view that runs a CountDownTicker toward deadlineMillis while it and every ancestor view are
 * visible. Each visibility change cancels the running ticker. It then either starts a new one for
 * the remaining time or, once the deadline has passed, clears and hides the view.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import lockui.CountDownTicker;

public class CountDownView extends AppCompatTextView {
    public long deadlineMillis;
    @NonNull
    public String textFormat = "";
    public CountDownTicker timer;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        //Stop timer
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        //Start counter only if this view and all its parents are visible
        View v = null;
        // Walks from this view up the parent chain and stops at the first parent that is not a
        // View; any level that is not VISIBLE leaves the ticker stopped.
        do {
            if(v == null)
                v = this;

            if(v.getVisibility() != View.VISIBLE){
                return;
            }

            ViewParent p = v.getParent();
            v = p instanceof View ? (View)p : null;
        } while (v != null);

        long delta = deadlineMillis - System.currentTimeMillis();
        if(delta > 0) {
            // Adds 250 ms to the remaining time, so a deadline 10,000 ms away gives a 10,250 ms
            // ticker.
            timer = new CountDownTicker(this, delta + 250);
            timer.start();
        }else{
            setText("");
            // Hiding the view fires this method again, which then returns at the visibility check
            // without starting a ticker.
            setVisibility(GONE);
        }
    }
}
