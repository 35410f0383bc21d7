// Stand-in for the PinLockView library (com.andrognito.pinlockview), which Maven Central does not
// serve: a row of dots showing how many PIN digits were entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    private int pinLength;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPinLength(PinLockView.DEFAULT_PIN_LENGTH);
    }

    public int getPinLength() {
        return pinLength;
    }

    /** Rebuilds one empty dot per digit. */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(12 * density);
        int margin = Math.round(6 * density);
        for (int i = 0; i < pinLength; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(Math.max(1, Math.round(2 * density)), Color.WHITE);
            dot.setColor(Color.TRANSPARENT);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(view, lp);
        }
    }

    /** Fills the first {@code length} dots and empties the rest. */
    public void updateDot(int length) {
        for (int i = 0; i < getChildCount(); i++) {
            // The same drawable is kept, so a colour filter set on it stays.
            GradientDrawable dot = (GradientDrawable) getChildAt(i).getBackground();
            dot.setColor(i < length ? Color.WHITE : Color.TRANSPARENT);
        }
    }
}
