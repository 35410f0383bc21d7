/*
 * Runs the overlay's onCloseAction, read at click time; a click before that field is set does
 * nothing.
 */
package app.overlay;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final IntruderPhotoOverlay overlay;

    public CloseClickListener(IntruderPhotoOverlay overlay) { this.overlay = overlay; }
    @Override
    public final void onClick(View v) {
        CloseAction action = overlay.onCloseAction;
        if (action != null) {
            action.run();
        }
    }
}
