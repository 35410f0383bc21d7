package app.overlay;

import com.galsatro.applock.ui.intruders.ViewItem;

import viewer.ImageViewer;

public final class CloseAction implements Runnable {
    public final IntruderPhotoPresenter presenter;

    public CloseAction(IntruderPhotoPresenter presenter) { this.presenter = presenter; }
    @Override
    public final void run() {
        ImageViewer<ViewItem.Photo> viewer = this.presenter.imageViewer;
        // Does nothing until imageViewer is set. Otherwise it closes the viewer view.
        if (viewer != null) {
            viewer.close();
        }
    }
}
