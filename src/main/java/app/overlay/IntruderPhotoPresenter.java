/*
 * Holds the state behind the photo viewer: the photo list, the optional overlay and ImageViewer,
 * and the listener that the share and delete actions use. getCurrentPhoto maps the viewer's
 * current position to a photo. bindPhoto copies that photo's label, date and attempt count into
 * the overlay's text views. overlay and imageViewer start null, and neither method has an effect
 * until they are assigned.
 */
package app.overlay;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.intruders.ItemSource;
import com.galsatro.applock.ui.intruders.ViewItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import viewer.ImageViewer;

public final class IntruderPhotoPresenter {
    public final ItemSource listener;

    public IntruderPhotoPresenter(@NonNull Context context, @NonNull ArrayList<ViewItem.Photo> photos, ItemSource listener) {

        this.photos = photos;
        this.listener = listener;
        // The theme is checked only here, so a later theme change does not update backgroundRes.
        this.backgroundRes = BaseActivity.isDark(context) ?
                R.drawable.bg_photo_viewer_dark :
                R.drawable.bg_photo_viewer_light;
    }
    // Viewer background drawable matching the current theme.
    public final int backgroundRes;
    @NonNull
    public List<ViewItem.Photo> photos;
    public IntruderPhotoOverlay overlay;
    public ImageViewer<ViewItem.Photo> imageViewer;

    public final ViewItem.Photo getCurrentPhoto() {
        ImageViewer<ViewItem.Photo> viewer = this.imageViewer;
        if (viewer != null) {
            int position = viewer.currentPosition();
            // Out-of-range positions yield null instead of throwing: with three photos, position 3
            // or -1 returns null.
            if (position >= 0 && position < this.photos.size()) {
                return this.photos.get(position);
            }
        }
        return null;
    }

    public final void bindPhoto() {
        ViewItem.Photo photo = this.getCurrentPhoto();
        if (photo != null) {
            IntruderPhotoOverlay overlay = this.overlay;
            if (overlay != null) {
                overlay.appInfoView.setText(photo.label);
                // Formats with DateFormat.getDateTimeInstance, which uses the default locale's
                // date-and-time style.
                overlay.timeView.setText(DateFormat.getDateTimeInstance().format(photo.dateTaken));
                TextView attemptsView = overlay.attemptsView;
                // attempts fills the format argument of the text_attempts string resource.
                attemptsView.setText(attemptsView.getContext().getString(R.string.text_attempts, photo.attempts));
            }
        }
    }

    // Loads each photo's file into the viewer's ImageView.
    public static final ImageViewer.ImageLoader<ViewItem.Photo> PHOTO_LOADER = new ImageViewer.ImageLoader<ViewItem.Photo>() {
        @Override
        public void loadImage(ImageView imageView, ViewItem.Photo photo) {
            ImageViewer.loadInto(imageView, photo.file);
        }
    };
}
