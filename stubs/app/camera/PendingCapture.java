// Stand-in for the Camera3 camera2 wrapper (com.avalancheevantage.android.camera3), which Maven
// Central does not serve: one queued still-capture request of a CaptureSession.
package app.camera;

public class PendingCapture {
    public final ImageReaderConfig config;
    public final CameraLogger logger;

    public PendingCapture(ImageReaderConfig config, CameraLogger logger) {
        this.config = config;
        this.logger = logger;
    }
}
