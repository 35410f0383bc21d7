package app.overlay;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final IntruderPhotoOverlay overlay;
    public final int basePaddingTop;

    public InsetsPaddingListener(IntruderPhotoOverlay overlay) { this.overlay = overlay; this.basePaddingTop = overlay.getPaddingTop(); }
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Adds the top system-window inset to the top padding the overlay had when the listener was
        // set. For example, padding 16 and inset 24 give 40, however often insets arrive.
        int statusBarInset = insets.getSystemWindowInsetTop();
        this.overlay.setPadding(
                this.overlay.getPaddingLeft(),
                this.basePaddingTop + statusBarInset,
                this.overlay.getPaddingRight(),
                this.overlay.getPaddingBottom()
        );
        // Returning the insets unchanged leaves them unconsumed for child views.
        return insets;
    }
}
