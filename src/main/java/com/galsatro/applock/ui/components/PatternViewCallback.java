package com.galsatro.applock.ui.components;

import java.util.List;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import lockui.SafePatternLockView;

    public final class PatternViewCallback implements PatternLockViewListener {

        public final Lock.PatternInput patternLock;
        public final SafePatternLockView patternView;

        public PatternViewCallback(Lock.PatternInput patternLock, SafePatternLockView patternView) {
            this.patternLock = patternLock;
            this.patternView = patternView;
        }

        @Override
        public final void onComplete(List<PatternLockView.Dot> list) {
            // The finished pattern stays shown until the error is cleared, which then wipes it.
            patternLock.cleared = false;
            patternLock.verifyInput(PatternLockUtils.patternToString(patternView, list));
        }

        @Override
        public final void onCleared() {}

        @Override
        public final void onStarted() {
            patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
            // Drawing a new pattern resets the view mode, and the pending clear leaves it alone.
            patternLock.cleared = true;
        }

        @Override
        public final void onProgress(List<PatternLockView.Dot> progressPattern) {}
    }
