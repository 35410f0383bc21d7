/*
 * Turns a click on a text span into an accessibility action: onClick puts spanId into a Bundle
 * under ACCESSIBILITY_CLICKABLE_SPAN_ID and passes that Bundle, with the stored action code, to
 * nodeProvider.nodeInfo.performAction.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final NodeProvider nodeProvider;
    public final int action;

    public AccessibilityClickableSpan(int spanId, @NonNull NodeProvider nodeProvider, int action) {
        this.spanId = spanId;
        this.nodeProvider = nodeProvider;
        this.action = action;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A new Bundle is made for each click, so extras never carry over from one click to the
        // next.
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        nodeProvider.nodeInfo.performAction(action, args);
    }
}
