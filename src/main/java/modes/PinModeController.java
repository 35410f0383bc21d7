/*
 * PIN entry for the create-lock pages. createView stacks the indicator dots above a PinLockLayout
 * keypad in one vertical column, hands the dots to the keypad and hides its fingerprint space. A
 * finished PIN is hashed with PinLockLayout.hashPin and passed to onEntry, which keeps it on the
 * create page or compares it on the verify page; clearEntry resets the keypad after a mismatch.
 */
package modes;

import android.view.View;
import android.widget.LinearLayout;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

import callbacks.ModeCallback;
import lockui.PinLockLayout;

public final class PinModeController extends LockModeController implements PinLockListener {
    public PinLockLayout pinLockLayout;

    public PinModeController(TutorialCreateLock activity, ModeCallback callback) {
        super(activity, callback);
    }

    @Override
    public final View createView() {
        // The dots above the keypad, as on the lock screen.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // Inflated on its own, then handed to the keypad below so the keypad can drive them.
        IndicatorDots indicatorDots = (IndicatorDots) View.inflate(activity, R.layout.lock_pin_status, null);
        // Full width, only as tall as the dots need.
        column.addView(indicatorDots, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pinLockLayout = new PinLockLayout(activity);
        pinLockLayout.setPinLockListener(this);
        pinLockLayout.setIndicatorDots(indicatorDots);
        // The fingerprint space is hidden because a PIN is being created here, not checked.
        pinLockLayout.findViewById(R.id.fingerprint_space).setVisibility(View.GONE);
        // Height 0 with weight 1 gives the keypad all of the column's height left below the dots.
        column.addView(pinLockLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return column;
    }

    @Override
    public final int firstPageLabel() {
        return R.string.label_enter_pin;
    }

    @Override
    public final int secondPageLabel() {
        return R.string.label_confirm_pin;
    }

    @Override
    public final void clearEntry() {
        // pinLockLayout is only set in createView, so createView must run first.
        pinLockLayout.pinLockView.resetPinLockView();
    }

    @Override
    public final void onComplete(String pin) {
        // The same hash PasswordInputCallback checks on the lock screen.
        onEntry(PinLockLayout.hashPin(pin));
    }

    /**
     * Empty and partial PINs are ignored; only a complete PIN counts as an entry.
     */
    @Override
    public final void onEmpty() {}

    @Override
    public final void onPinChange(int pinLength, String intermediatePin) {}
}
