// Stand-in for the PatternLockView library (com.andrognito.patternlockview), which Maven Central
// does not serve: turns a drawn pattern into a string.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    /** The dot ids in drawing order, e.g. the top row left to right gives "012". */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (PatternLockView.Dot dot : pattern)
                sb.append(dot.getId());
        }
        return sb.toString();
    }
}
