/*
 * Frame layout holding a title text view; this class only passes the constructor arguments to
 * FrameLayout and never assigns titleView.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class HeaderCell extends FrameLayout {
    public TextView titleView;

    public HeaderCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
