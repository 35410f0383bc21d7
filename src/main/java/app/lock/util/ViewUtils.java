/*
 * Applies a color or an enabled state across a whole view tree by recursing into the children of
 * every ViewGroup.
 */
package app.lock.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatro.applock.R;

public final class ViewUtils {
    public static void applyTint(View view, int color) {
        Drawable background = view.getBackground();
        // SRC_IN recolors the background while keeping its shape and transparency.
        if (background != null)
            background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        if (view instanceof TextView)
            ((TextView) view).setTextColor(color);
        // Images use SRC_ATOP, so the color covers only their opaque pixels.
        if (view instanceof ImageView)
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                applyTint(parent.getChildAt(i), color);
            }
        }
    }

    public static void setEnabledRecursive(View view, boolean enable) {
        // Only views with id R.id.button change, but every descendant is searched, so all such
        // buttons in the subtree switch together.
        if (view.getId() == R.id.button) {
            view.setEnabled(enable);
            view.setClickable(enable);
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setEnabledRecursive(parent.getChildAt(i), enable);
            }
        }
    }
}
