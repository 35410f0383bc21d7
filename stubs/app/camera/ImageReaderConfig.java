// Stand-in for the Camera3 camera2 wrapper (com.avalancheevantage.android.camera3), which Maven
// Central does not serve: a JPEG ImageReader of a set size that hands each still to a FrameListener.
package app.camera;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;

public class ImageReaderConfig {
    public final Size size;
    public final FrameListener listener;
    public final ImageReader imageReader;

    public ImageReaderConfig(Size size, FrameListener listener) {
        this.size = size;
        this.listener = listener;
        imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
    }

    /** Delivers each image that arrives to the listener on handler's thread, then closes it. */
    void attach(Handler handler, final CameraLogger logger) {
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image;
                try {
                    image = reader.acquireLatestImage();
                } catch (IllegalStateException e) {
                    logger.error("Could not acquire the captured image", e);
                    return;
                }
                if (image == null)
                    return;
                try {
                    listener.onFrame(image);
                } catch (RuntimeException e) {
                    logger.error("Frame listener failed", e);
                } finally {
                    image.close();
                }
            }
        }, handler);
    }
}
