package com.galsatro.applock.ui.components;

import java.util.ArrayList;

import pattern.PatternListener;
import patternutil.PatternUtils;
import lockui.SafePatternLockView;

    public final class PatternViewCallback implements PatternListener {

        public final Lock.PatternInput patternLock;
        public final SafePatternLockView patternView;

        public PatternViewCallback(Lock.PatternInput patternLock, SafePatternLockView patternView) {
            this.patternLock = patternLock;
            this.patternView = patternView;
        }

        @Override
        public final void onPatternComplete(ArrayList list) {
            // Input stays off while the finished pattern is being verified, so a second pattern
            // cannot overlap it.
            patternLock.inputEnabled = false;
            patternLock.verifyInput(PatternUtils.toPatternString(patternView, list));
        }

        @Override
        public final void onPatternCleared() {}

        @Override
        public final void onPatternStarted() {
            patternView.setViewMode(0);
            // Drawing a new pattern resets the view mode and accepts input again.
            patternLock.inputEnabled = true;
        }

        @Override
        public final void onPatternProgress() {}
    }
