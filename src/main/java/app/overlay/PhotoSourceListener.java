package app.overlay;

import viewer.ImageViewer;

/**
 * Binds the overlay to the photo the viewer shows after each swipe.
 */
public final class PhotoSourceListener implements ImageViewer.OnImageChangeListener {
    public final IntruderPhotoPresenter presenter;

    public PhotoSourceListener(IntruderPhotoPresenter presenter) { this.presenter = presenter; }

    @Override
    public void onImageChange(int position) {
        presenter.bindPhoto();
    }
}
