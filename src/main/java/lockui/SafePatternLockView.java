/*
 * A PatternLockView whose haptic feedback calls catch any exception and return false, so a failing
 * vibration does not escape from the pattern view.
 */
package lockui;

import android.content.Context;

import com.andrognito.patternlockview.PatternLockView;

public final class SafePatternLockView extends PatternLockView {
    public SafePatternLockView(Context context) {
        super(context);
    }

    @Override
    public boolean performHapticFeedback(int feedbackConstant) {
        try {
            return super.performHapticFeedback(feedbackConstant);
        }
        catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean performHapticFeedback(int feedbackConstant, int flags) {
        try {
            return super.performHapticFeedback(feedbackConstant, flags);
        }
        catch (Exception e) {
            return false;
        }
    }
}
