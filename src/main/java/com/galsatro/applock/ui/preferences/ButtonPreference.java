/*
 * A settings entry whose layout holds a button with id button; on each bind the button shows the
 * preference title and gets the current click listener.
 */
package com.galsatro.applock.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.galsatro.applock.R;

public class ButtonPreference extends Preference {
    /**
     * Read only when the view is bound, so a listener set later reaches the button only after the
     * next bind.
     */
    public View.OnClickListener clickListener;

    @TargetApi(21)
    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context) {
        super(context);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        Button button = (Button) holder.findViewById(R.id.button);
        // Layouts without that button are left as they are.
        if (button != null)
        {
            button.setOnClickListener(clickListener);
            button.setText(getTitle());
        }
    }
}
