// Stand-in for the Camera3 camera2 wrapper (com.avalancheevantage.android.camera3), which Maven
// Central does not serve: receives each captured still image.
package app.camera;

import android.media.Image;

public interface FrameListener {
    /** The image is closed after this returns, so its data must be read here. */
    void onFrame(Image frame);
}
