// Stand-in for the PinLockView library (com.andrognito.pinlockview), which Maven Central does not
// serve: a 3-column keypad (1-9, 0 and delete) that builds a PIN digit by digit and reports it to a
// PinLockListener and to attached IndicatorDots.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinLockView extends RecyclerView {
    public static final int DEFAULT_PIN_LENGTH = 4;

    // Key values other than the digits 0-9.
    private static final int KEY_NONE = -1;
    private static final int KEY_DELETE = -2;

    private final List<Integer> digits = new ArrayList<>();
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = DEFAULT_PIN_LENGTH;
    private final int buttonSize;
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonSize = Math.round(64 * getResources().getDisplayMetrics().density);
        for (int i = 1; i <= 9; i++)
            digits.add(i);
        digits.add(0);
        setLayoutManager(new GridLayoutManager(context, 3));
        setAdapter(new KeyAdapter());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public int getPinLength() {
        return pinLength;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null)
            indicatorDots.setPinLength(pinLength);
        resetPinLockView();
    }

    /** Side of one key in pixels. */
    public int getButtonSize() {
        return buttonSize;
    }

    /** Puts the ten digits in a random order on the keys. */
    public void enableLayoutShuffling() {
        Collections.shuffle(digits);
        getAdapter().notifyDataSetChanged();
    }

    /** The dots then follow the number of digits entered. */
    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        dots.setPinLength(pinLength);
        dots.updateDot(pin.length());
    }

    /** Empties the entered PIN. */
    public void resetPinLockView() {
        pin.setLength(0);
        if (indicatorDots != null)
            indicatorDots.updateDot(0);
    }

    private int keyAt(int position) {
        if (position < 9)
            return digits.get(position);
        if (position == 9)
            return KEY_NONE;
        if (position == 10)
            return digits.get(9);
        return KEY_DELETE;
    }

    private void onKey(int key) {
        if (key == KEY_DELETE) {
            if (pin.length() == 0)
                return;
            pin.setLength(pin.length() - 1);
            if (indicatorDots != null)
                indicatorDots.updateDot(pin.length());
            if (listener != null) {
                if (pin.length() == 0)
                    listener.onEmpty();
                else
                    listener.onPinChange(pin.length(), pin.toString());
            }
            return;
        }
        // A full PIN takes no more digits until it is reset.
        if (key < 0 || pin.length() >= pinLength)
            return;
        pin.append(key);
        if (indicatorDots != null)
            indicatorDots.updateDot(pin.length());
        if (listener != null) {
            if (pin.length() == pinLength)
                listener.onComplete(pin.toString());
            else
                listener.onPinChange(pin.length(), pin.toString());
        }
    }

    private final class KeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {
        KeyAdapter() {
            // A refresh binds the same key views again, so a tint or a disabled state set on them stays.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return 12;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Button button = new Button(parent.getContext()) {
                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                    // A disabled key is drawn dimmed, digit and outline, over whatever tint the app gave it.
                    setAlpha(enabled ? 1f : 0.4f);
                }
            };
            button.setLayoutParams(new RecyclerView.LayoutParams(buttonSize, buttonSize));
            // An outlined key: the app tints the key's background and text in one colour, so a
            // filled key would hide its digit.
            GradientDrawable outline = new GradientDrawable();
            outline.setShape(GradientDrawable.OVAL);
            outline.setColor(Color.TRANSPARENT);
            outline.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), Color.WHITE);
            button.setBackground(outline);
            button.setTextColor(Color.WHITE);
            // The keys carry the app's id "button", which the app uses to enable or disable them.
            int id = getResources().getIdentifier("button", "id", getContext().getPackageName());
            if (id != 0)
                button.setId(id);
            button.setOnClickListener(this);
            return new RecyclerView.ViewHolder(button) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Button button = (Button) holder.itemView;
            int key = keyAt(position);
            button.setTag(key);
            button.setVisibility(key == KEY_NONE ? INVISIBLE : VISIBLE);
            button.setText(key == KEY_DELETE ? "Delete" : key == KEY_NONE ? "" : String.valueOf(key));
        }

        @Override
        public void onClick(View v) {
            if (v.isEnabled())
                onKey((Integer) v.getTag());
        }
    }
}
