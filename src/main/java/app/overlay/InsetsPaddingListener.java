package app.overlay;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final IntruderPhotoOverlay overlay;

    public InsetsPaddingListener(IntruderPhotoOverlay overlay) { this.overlay = overlay; }
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Adds the top system-window inset to the current top padding. For example, padding 16 and
        // inset 24 give 40.
        int statusBarInset = insets.getSystemWindowInsetTop();
        this.overlay.setPadding(
                this.overlay.getPaddingLeft(),
                this.overlay.getPaddingTop() + statusBarInset,
                this.overlay.getPaddingRight(),
                this.overlay.getPaddingBottom()
        );
        // Returning the insets unchanged leaves them unconsumed for child views.
        return insets;
    }
}
