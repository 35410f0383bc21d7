/*
 * Reacts when touch exploration is turned on or off for one owner. equals and hashCode use only
 * owner, so two listeners that wrap the same owner compare equal, and a newly made instance
 * matches one that was added to a collection earlier.
 */
package app.accessibility;

import android.text.InputType;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import h4.m_2;

import n7.p_2;

import o0.g0_2;

public final class TouchExplorationListener implements
        AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityOwner owner;

    public TouchExplorationListener(@NonNull AccessibilityOwner owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TouchExplorationListener)) return false;
        TouchExplorationListener that = (TouchExplorationListener) o;
        return owner.equals(that.owner);
    }

    @Override
    public int hashCode() {
        return owner.hashCode();
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        p_2 delegate = (p_2) ((m_2) owner).o;
        TextView textView = delegate.h;
        // only for fields that are not editable
        if (textView != null && textView.getInputType() == InputType.TYPE_NULL) {
            // Called with 2 when exploration is enabled and 1 when it is disabled; a null TextView
            // or any other input type skips the call.
            g0_2.d_2.s(delegate.d, enabled ? 2 : 1);
        }
    }
}
