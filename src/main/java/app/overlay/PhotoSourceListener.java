package app.overlay;

import listeners.ImageChangeListener;

/**
 * Implements ImageChangeListener and only holds the presenter.
 */
public final class PhotoSourceListener implements ImageChangeListener {
    public final IntruderPhotoPresenter presenter;

    public PhotoSourceListener(IntruderPhotoPresenter presenter) { this.presenter = presenter; }
}
