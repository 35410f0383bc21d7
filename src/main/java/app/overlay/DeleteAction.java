/*
 * Asks the intruders fragment to confirm removing the photo the viewer currently shows, passed as
 * a one-item list. Nothing happens if no photo is current or the presenter has no listener.
 */
package app.overlay;

import com.galsatro.applock.ui.intruders.ItemSource;
import com.galsatro.applock.ui.intruders.ViewItem;

import app.intruders.IntrudersFragment;

import java.util.Collections;

public final class DeleteAction implements Runnable {
    public final IntruderPhotoPresenter presenter;

    public DeleteAction(IntruderPhotoPresenter presenter) { this.presenter = presenter; }
    @Override
    public final void run() {
        ViewItem.Photo photo = presenter.getCurrentPhoto();
        if (photo != null) {
            ItemSource listener = presenter.listener;
            if (listener != null) {
                // The cast assumes the listener is an IntrudersFragment.ItemActionListener; any
                // other ItemSource throws ClassCastException here.
                IntrudersFragment.ItemActionListener actionListener = (IntrudersFragment.ItemActionListener) listener;
                actionListener.fragment.showRemoveConfirmation(Collections.singletonList(photo));
            }
        }
    }
}
