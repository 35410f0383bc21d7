/*
 * Pattern entry for the create-lock pages. createView builds a square pattern grid whose haptics
 * follow the lock's vibration setting and registers this controller as its listener. Each finished
 * pattern becomes a string and goes to onEntry, which keeps it on the create page or checks it on
 * the verify page; clearEntry wipes the grid after a mismatch.
 */
package modes;

import android.view.View;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;
import com.galsatro.applock.ui.components.Lock;

import java.util.List;

import callbacks.ModeCallback;
import lockui.SafePatternLockView;

public final class PatternModeController extends LockModeController implements PatternLockViewListener {
    public SafePatternLockView patternView;

    public PatternModeController(TutorialCreateLock activity, ModeCallback callback) {
        super(activity, callback);
    }

    @Override
    public final View createView() {
        patternView = new SafePatternLockView(activity);
        // Haptics follow the same setting the lock screen uses.
        patternView.setEnableHapticFeedback(Lock.isVibrateEnabled(activity));
        patternView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_SQUARE);
        patternView.setAspectRatioEnabled(true);
        // Without this listener, onComplete never fires and no pattern reaches onEntry.
        patternView.addPatternLockListener(this);
        return patternView;
    }

    @Override
    public final int firstPageLabel() {
        return R.string.label_draw_pattern;
    }

    @Override
    public final int secondPageLabel() {
        return R.string.label_confirm_pattern;
    }

    @Override
    public final void clearEntry() {
        // patternView is only set in createView, so createView must run first.
        patternView.clearPattern();
    }

    /**
     * patternToString takes the view as well as the dots.
     */
    @Override
    public final void onComplete(List<PatternLockView.Dot> pattern) {
        // The same string PatternViewCallback checks on the lock screen.
        onEntry(PatternLockUtils.patternToString(patternView, pattern));
    }

    /**
     * Start, progress and clear events are ignored; only a finished pattern counts as an entry.
     */
    @Override
    public final void onStarted() {}

    @Override
    public final void onProgress(List<PatternLockView.Dot> progressPattern) {}

    @Override
    public final void onCleared() {}
}
