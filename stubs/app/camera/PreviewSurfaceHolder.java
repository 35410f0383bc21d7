// Stand-in for the Camera3 camera2 wrapper (com.avalancheevantage.android.camera3), which Maven
// Central does not serve: the preview target of a CaptureSession, a SurfaceTexture of a set size.
package app.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.util.Size;
import android.view.Surface;

public class PreviewSurfaceHolder {
    public final SurfaceTexture texture;
    public final Size size;
    public final Surface surface;

    /**
     * Declares CameraAccessException so that callers may build it inside their camera try block;
     * it touches no camera itself.
     */
    public PreviewSurfaceHolder(SurfaceTexture texture, Size size) throws CameraAccessException {
        this.texture = texture;
        this.size = size;
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        surface = new Surface(texture);
    }
}
