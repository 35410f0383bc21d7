/*
 * Runs the overlay's onShareAction, read at click time; a click before that field is set does
 * nothing.
 */
package app.overlay;

import android.view.View;

public final class ShareClickListener implements View.OnClickListener {
    public final IntruderPhotoOverlay overlay;

    @Override
    public final void onClick(View v) {
        ShareAction action = overlay.onShareAction;
        if (action != null) {
            action.run();
        }
    }

    public ShareClickListener(IntruderPhotoOverlay overlay) { this.overlay = overlay; }
}
