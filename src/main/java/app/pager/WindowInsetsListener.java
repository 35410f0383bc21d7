/*
 * Applies window insets to a pager and its children, and reports the smallest inset any child
 * returned on each side. The view's own handling runs first, and consumed insets are returned
 * unchanged. Otherwise the same insets go to every child, each side is lowered to the minimum that
 * children return, and the result replaces the insets. The Rect field is reused across calls.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import compat.InsetsListener;
import compat.ViewInsetsHelper;
import compat.WindowInsetsWrapper;

public final class WindowInsetsListener implements InsetsListener {
    public final Rect insets = new Rect();
    public final ViewPager pager;

    public WindowInsetsListener(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View v, WindowInsetsWrapper originalInsets) {
        // First apply the insets listener on the view itself.
        final WindowInsetsWrapper insets = ViewInsetsHelper.onApplyWindowInsets(v, originalInsets);
        if (insets.impl.isConsumed()) {
            return insets;
        }
        final Rect insets2 = this.insets;
        insets2.left = insets.getLeftInset();
        insets2.top = insets.getTopInset();
        insets2.right = insets.getRightInset();
        insets2.bottom = insets.getBottomInset();
        // Each child gets the same insets, not what the previous child returned. Example: top 50
        // with children returning 0 and 50 gives top 0.
        for (int i = 0, count = pager.getChildCount(); i < count; ++i) {
            final WindowInsetsWrapper childInsets =
                    ViewInsetsHelper.dispatchApplyWindowInsets(pager.getChildAt(i), insets);
            insets2.left = Math.min(childInsets.getLeftInset(), insets2.left);
            insets2.top = Math.min(childInsets.getTopInset(), insets2.top);
            insets2.right = Math.min(childInsets.getRightInset(), insets2.right);
            insets2.bottom = Math.min(childInsets.getBottomInset(), insets2.bottom);
        }
        // With no children, the result equals the view's own insets.
        return insets.replaceInsets(insets2.left, insets2.top, insets2.right, insets2.bottom);
    }
}
