// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which Maven Central
// does not serve: the listener a PatternLockView reports the drawn dots to.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    /** The first dot of a new pattern was reached. */
    void onStarted();

    /** A dot was added; the list holds all dots so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the list holds the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
