/*
 * Lock view that asks for a fingerprint, a pattern or a PIN and reports the outcome. The
 * constructor inflates component_lock, sets up the recovery menu and the switch button, and calls
 * setupInput. setupInput builds one LockInputBase for the current mode and swaps its views into
 * lockContainer and statusContainer. Pattern and PIN inputs compare the entry with correctInput,
 * report the attempt for lockedPackage and notify the LockListener; on a mismatch they show an
 * error, shake and reset. updateLockout reads the lockout preferences and enables or disables the
 * current input, while reset stops the input, unregisters the lockout receiver and frees the
 * native ad.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.pinlockview.IndicatorDots;
import com.galsatro.applock.R;
import com.galsatro.applock.data.RestoreAccount;
import com.galsatro.applock.service.UnlockAttemptHandler;

import app.lock.LockModeHelper;
import com.google.android.gms.ads.nativead.NativeAd;
import app.lock.util.ViewAnimations;
import app.lock.util.ViewUtils;
import lockui.BiometricAuthTask;
import lockui.LockClickListener;
import lockui.PinLockLayout;
import lockui.SafePatternLockView;

public class Lock extends FrameLayout {
    // region PUBLIC API
    public LockListener listener;

    public Lock(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.component_lock, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        lockContainer = findViewById(R.id.lock_container);
        statusContainer = findViewById(R.id.status_container);
        View moreBtn = findViewById(R.id.more);
        String stored = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("accountForRestore", "");
        int separator;
        RestoreAccount account;
        // The stored value must contain the separator "####": "one####two" splits at its first
        // occurrence into "one" and "two", while an empty value or one without the separator hides
        // the more button.
        if (!stored.isEmpty() && (separator = stored.indexOf("####")) != -1) {
            account = new RestoreAccount(stored.substring(0, separator), stored.substring(separator + 4));
        } else {
            account = null;
        }
        moreBtn.setVisibility(account != null ? VISIBLE : GONE);
        moreBtn.setOnClickListener(new ForgotMenuClickListener(this, getContext(), moreBtn));

        switchButton = findViewById(R.id.switch_unlock);
        switchButton.setOnClickListener(new LockClickListener(this));
        switchButton.setVisibility(isFingerprintAvailable() ? VISIBLE : GONE);

        errorText = findViewById(R.id.lock_error);

        lockoutHelper = new LockoutMonitor(getContext(), new LockoutHandler(this));

        adContainer = findViewById(R.id.ad);

        // The switch button and fingerprintEnabled both follow isFingerprintAvailable, so the
        // first input is the fingerprint one only when that check passes.
        fingerprintEnabled = isFingerprintAvailable();
        // Builds the first input without animation; isActive is still false here, so the input is
        // added but not started.
        setupInput(false);
    }

    /**
     * Defaults to on; it decides both whether wrong-input shakes vibrate and whether the pattern
     * view gives haptic feedback.
     */
    public static boolean isVibrateEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("vibrateOnLockInput", true);
    }

    /**
     * True only when both biometric checks pass (the first also accepts no enrolled biometric) and
     * lockUseFingerprint is on. That preference defaults to off.
     */
    public final boolean isFingerprintAvailable() {
        Context context = getContext();
        int status = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        boolean available = false;
        if (status == BiometricManager.BIOMETRIC_SUCCESS || status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            if (BiometricManager.from(getContext()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                if (PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean("lockUseFingerprint", false)) {
                    available = true;
                }
            }
        }
        return available;
    }

    /**
     * currentInput must be non-null here. This stops the input, unregisters the lockout receiver,
     * removes ad views and destroys any loaded native ad.
     */
    public final void reset() {
        currentInput.stop();
        isActive = false;

        LocalBroadcastManager.getInstance(lockoutHelper.context).unregisterReceiver(lockoutHelper.receiver);
        adContainer.removeAllViews();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public final void updateLockout(boolean clearError) {
        Context context = getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lockoutExpiration = 0L;
        // With lockout disabled the time stays 0, which enables input and clears the error text.
        if (preferences.getBoolean("lockoutEnabled", false)) {
            try {
                // The value may have been stored as an int, so a ClassCastException from getLong
                // falls back to reading it with getInt.
                lockoutExpiration = preferences.getLong("lockoutWaitTime", 0L);
            } catch (ClassCastException e) {
                lockoutExpiration = preferences.getInt("lockoutWaitTime", 0);
            }
        }
        showLockoutTime(clearError, lockoutExpiration);
    }
    // endregion

    // region HELPERS
    public final void showLockoutTime(boolean clear, long timeMillis) {
        if (currentInput != null)
            currentInput.setInputEnabled(timeMillis == 0);

        // The wait message is shown only for code inputs; in fingerprint mode, or with no lockout,
        // the error text is cleared instead.
        if (!fingerprintEnabled && timeMillis > 0) {
            String duration =
                    DateUtils.formatElapsedTime(timeMillis);
            String text =
                    getContext().getApplicationContext().getString(R.string.text_wait_time, duration);
            setErrorText(errorText, text, clear);
        } else {
            setErrorText(errorText, null, clear);
        }
    }

    public final void setErrorText(TextView textView, String text, boolean clear) {
        int currentState = textView.getVisibility();
        // The new state is only ever GONE or VISIBLE, so an empty or null text hides the view.
        int newState = TextUtils.isEmpty(text) ? GONE : VISIBLE;
        Runnable runnable = new SetTextRunnable(textView, text, newState);
        // The update is delayed by 500 ms only when the view is INVISIBLE, would change state and
        // clear is false. For example, a wait message arriving while the view is INVISIBLE appears
        // half a second later; every other case applies at once.
        if (currentState != newState && currentState == INVISIBLE && !clear)
            postDelayed(runnable, 500);
        else
            runnable.run();
    }

    /**
     * Adds the view to the container, filling it, aligned by gravity and always centered
     * horizontally. A null view is skipped, such as the absent status view of the pattern and
     * fingerprint inputs.
     */
    public final void addViewAnimated(View view, ViewGroup container, boolean animate, int gravity) {
        if (view == null)
            return;

        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = gravity | Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(lp);

        container.addView(view);
        if (animate) {
            view.setAlpha(0f);
            // A view's property animator is reused, so clearing the listener stops a
            // RemoveViewOnAnimationEnd left over from an earlier fade-out from removing the view
            // when this fade-in ends.
            view.animate()
                    .alpha(1)
                    .setDuration(duration)
                    .setListener(null);
        }
    }

    public final void removeViewAnimated(View view, ViewGroup container, boolean animate) {
        if (view == null)
            return;

        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // With animation the view fades out and RemoveViewOnAnimationEnd detaches it when the fade
        // finishes; without animation it is removed at once.
        if (animate) {
            view.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(new RemoveViewOnAnimationEnd(container, view));
        } else {
            container.removeView(view);
        }
    }

    public final void setupInput(boolean animate) {
        Context context = getContext();
        LockInputBase newInput = null;

        // Lock mode ordinal 0 selects the pattern input and 1 the PIN input. In fingerprint mode
        // the switch button shows the icon of that code mode; otherwise it shows the fingerprint
        // icon.
        if (fingerprintEnabled) {
            newInput = new FingerprintInput(context, new LockFingerprintListener(this, context));
            switch (LockModeHelper.getLockMode(getContext()).ordinal()) {
                case 0:
                    switchButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pattern_white_24dp));
                    break;
                case 1:
                    switchButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pinlock_white_24dp));
                    break;
                default:
                    break;
            }
        } else {
            InputListener inputListener = new InputListener() {
            };
            switch (LockModeHelper.getLockMode(getContext()).ordinal()) {
                case 0:
                    newInput = new PatternInput(getContext(), inputListener);
                    break;
                case 1:
                    newInput = new PinInput(getContext(), inputListener);
                    break;
                default:
                    break;
            }
            switchButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fingerprint_white_24dp));
        }
        // Tells the new input whether fingerprint is available; for the PIN input this shows or
        // hides its fingerprint space.
        newInput.setFingerprintAvailable(isFingerprintAvailable());

        // The old input is stopped and its views removed before the new input's views are added,
        // so the replaced input does not keep running.
        if (currentInput != null) {
            currentInput.stop();
            removeViewAnimated(currentInput.getInputView(), lockContainer, animate);
            removeViewAnimated(currentInput.getStatusView(), statusContainer, animate);
            currentInput = null;
        }
        currentInput = newInput;

        addViewAnimated(currentInput.getInputView(), lockContainer, animate, Gravity.BOTTOM);
        addViewAnimated(currentInput.getStatusView(), statusContainer, animate, Gravity.CENTER_VERTICAL);

        // The new input starts only while the lock is active; otherwise it is only added.
        if (isActive)
            currentInput.start();
    }

    /**
     * Common contract for one way of unlocking. Each input supplies its input, status and shake
     * views and handles error display, enabling, and start and stop; onWrongInput combines these
     * into the wrong-entry feedback.
     */
    public abstract class LockInputBase {

        public abstract View getStatusView();

        public abstract View[] getShakeViews();

        public abstract View getInputView();

        public abstract void clearError();

        public abstract void showError();

        public abstract void setInputEnabled(boolean active);

        public abstract void setFingerprintAvailable(boolean active);

        public abstract void start();

        public abstract void stop();

        /**
         * Shows the error state and shakes each shake view, vibrating when the preference allows.
         * After 600 ms it calls clearError to return the input to normal.
         */
        public final void onWrongInput() {
            showError();

            //Shake views
            for (View v : getShakeViews())
                ViewAnimations.shake(v, isVibrateEnabled(Lock.this.getContext()));

            //Reset view back to normal state after delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearError();
                }
            }, 600);
        }
    }

    public interface FingerprintListener {

    }

    /**
     * The fingerprint input's listener: the fingerprint callbacks reach the lock and its context
     * through it.
     */
    public static final class LockFingerprintListener implements FingerprintListener {
        public final Lock lock;
        public final Context context;

        public LockFingerprintListener(Lock lock, Context context) {
            this.lock = lock;
            this.context = context;
        }
    }

    /**
     * Input that shows a FingerprintView: an error tints it red and clearing tints it white. It
     * has no status view and ignores enabling and fingerprint availability.
     */
    public final class FingerprintInput extends LockInputBase {
        public final Lock.FingerprintListener listener;
        public final FingerprintView fingerprintView;

        public FingerprintInput(Context context, FingerprintListener listener) {
            super();
            this.listener = listener;

            fingerprintView = new FingerprintView(context);
            fingerprintView.setListener(new FingerprintResultHandler(this, context));
        }

        @Override
        public final void clearError() {
            fingerprintView.tintWhite();
        }

        @Override
        public final View[] getShakeViews() {
            return new View[]{fingerprintView.getFingerprintImage()};
        }

        @Override
        public final View getStatusView() {
            return null;
        }

        @Override
        public final View getInputView() {
            return fingerprintView;
        }

        @Override
        public final void showError() {
            fingerprintView.tintRed();
        }

        @Override
        public final void setInputEnabled(boolean active) {

        }

        @Override
        public final void setFingerprintAvailable(boolean active) {

        }

        @Override
        public final void start() {
            // Cancels any scan in progress first, then posts a BiometricAuthTask to run after 100
            // ms on the view's handler.
            fingerprintView.cancelScan();
            Context context = fingerprintView.getContext();
            fingerprintView.handler.postDelayed(new BiometricAuthTask(fingerprintView, context), 100);
        }

        @Override
        public final void stop() {
            // Removing every pending callback also drops an auth task posted by start that has not
            // yet run; the active scan is then cancelled.
            fingerprintView.handler.removeCallbacksAndMessages(null);
            fingerprintView.cancelScan();
        }
    }

    /**
     * Base for the pattern and PIN inputs, which both check a typed entry through verifyInput.
     */
    public abstract class CodeInput extends LockInputBase {
        public final InputListener listener;

        public CodeInput(InputListener l) {
            super();
            this.listener = l;
        }

        public final void verifyInput(String input) {
            //Verify entered pin/pattern
            boolean success = input.equals(correctInput);
            // The attempt for lockedPackage is reported with its result before the listener is
            // told.
            UnlockAttemptHandler.sendUnlockAttempt(getContext(), lockedPackage, success, false);

            LockListener lockListener = Lock.this.listener;
            if (lockListener != null) {
                if (success)
                    lockListener.onUnlocked();
                else
                    lockListener.onUnlockFailed();
            }

            // Only a mismatch triggers the error display, the shake and the delayed reset.
            if (!success) {
                onWrongInput();
            }
        }
    }

    /**
     * Pattern input with no separate status view. Its square view takes haptic feedback from the
     * vibrate preference and hides the drawn pattern when hidePattern is on.
     */
    public final class PatternInput extends CodeInput {
        public final SafePatternLockView patternView;

        public boolean cleared = false;

        public PatternInput(Context context, InputListener handler) {
            super(handler);

            patternView = new SafePatternLockView(context);
            patternView.setEnableHapticFeedback(isVibrateEnabled(context));
            PatternViewCallback patternCallback = new PatternViewCallback(this, patternView);
            patternView.addPatternLockListener(patternCallback);
            patternView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_SQUARE);
            patternView.setAspectRatioEnabled(true);
            Context lockContext = Lock.this.getContext();
            patternView.setInStealthMode(PreferenceManager.getDefaultSharedPreferences(lockContext)
                    .getBoolean("hidePattern", false));
        }

        @Override
        public final void clearError() {
            // The pattern is cleared only while cleared is false.
            if (!cleared)
                patternView.clearPattern();
        }

        @Override
        public final View[] getShakeViews() {
            return new View[]{patternView};
        }

        @Override
        public final View getStatusView() {
            return null;
        }

        @Override
        public final View getInputView() {
            return patternView;
        }

        @Override
        public final void showError() {
            patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }

        @Override
        public final void setInputEnabled(boolean active) {
            patternView.setInputEnabled(active);
        }

        @Override
        public final void setFingerprintAvailable(boolean active) {

        }

        @Override
        public final void start() {
        }

        @Override
        public final void stop() {

        }
    }

    public interface InputListener {

    }

    /**
     * PIN input whose keypad is the input view and whose indicator dots are the status view; both
     * are shaken and tinted together.
     */
    public final class PinInput extends CodeInput {
        public final PinLockLayout pinLockLayout;
        public final IndicatorDots indicatorDots;

        public PinInput(Context context, InputListener handler) {
            super(handler);

            indicatorDots = (IndicatorDots) inflate(context, R.layout.lock_pin_status, null);
            pinLockLayout = new PinLockLayout(context);
            pinLockLayout.setPinLockListener(new PasswordInputCallback(this));
            pinLockLayout.setIndicatorDots(indicatorDots);
        }

        @Override
        public final void clearError() {
            PinLockLayout layout = pinLockLayout;
            // The entered PIN is reset only when clearOnReset is set, but the keypad adapter is
            // always refreshed and both views are tinted back to white.
            if (layout.clearOnReset) {
                layout.pinLockView.resetPinLockView();
            }
            layout.pinLockView.getAdapter().notifyDataSetChanged();
            ViewUtils.applyTint(pinLockLayout, ContextCompat.getColor(getContext(), R.color.white));
            ViewUtils.applyTint(indicatorDots, ContextCompat.getColor(getContext(), R.color.white));
        }

        @Override
        public final View[] getShakeViews() {
            return new View[]{pinLockLayout, indicatorDots};
        }

        @Override
        public final View getStatusView() {
            return indicatorDots;
        }

        @Override
        public final View getInputView() {
            return pinLockLayout;
        }

        @Override
        public final void showError() {
            // Both views stay pomegranate after an error until clearError tints them white.
            ViewUtils.applyTint(pinLockLayout, ContextCompat.getColor(getContext(), R.color.pomegranate));
            ViewUtils.applyTint(indicatorDots, ContextCompat.getColor(getContext(), R.color.pomegranate));
        }

        @Override
        public final void setInputEnabled(boolean active) {
            pinLockLayout.setInputEnabled(active);
        }

        @Override
        public final void setFingerprintAvailable(boolean active) {
            pinLockLayout.findViewById(R.id.fingerprint_space).setVisibility(active ? VISIBLE : GONE);
        }

        @Override
        public final void start() {

        }

        @Override
        public final void stop() {

        }
    }

    /**
     * Set once in the constructor; when true, setupInput builds the fingerprint input instead of a
     * code input.
     */
    public boolean fingerprintEnabled = false;
    /**
     * Package reported with each code attempt in verifyInput.
     */
    public String lockedPackage;
    /**
     * Expected pattern or PIN string that verifyInput compares entries against.
     */
    public String correctInput;

    /**
     * Gates setupInput's call to start; reset sets it back to false.
     */
    public boolean isActive = false;
    //Views
    public ViewGroup lockContainer;
    public ViewGroup statusContainer;
    public ImageView switchButton;
    public TextView errorText;
    /**
     * Holds the receiver that reset unregisters from LocalBroadcastManager.
     */
    public LockoutMonitor lockoutHelper;
    public ViewGroup adContainer;

    /**
     * Destroyed and cleared by reset.
     */
    public NativeAd nativeAd;
    /**
     * The input now shown; setupInput replaces it, and reset requires it to be set.
     */
    public LockInputBase currentInput;

    /**
     * Receives the outcome of code attempts; verifyInput calls onUnlocked or onUnlockFailed when a
     * listener is set.
     */
    public interface LockListener {
        void onUnlocked();
        void onUnlockFailed();
        void onRecoveryRequested(String lockedPackage);
    }
    // endregion
}
