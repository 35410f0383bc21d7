/*
 * Runs the overlay's onDeleteAction, read at click time; a click before that field is set does
 * nothing.
 */
package app.overlay;

import android.view.View;

public final class DeleteClickListener implements View.OnClickListener {
    public final IntruderPhotoOverlay overlay;

    @Override
    public final void onClick(View v) {
        DeleteAction action = overlay.onDeleteAction;
        if (action != null) {
            action.run();
        }
    }

    public DeleteClickListener(IntruderPhotoOverlay overlay) { this.overlay = overlay; }
}
