/*
 * Closes a CaptureSession and releases its preview SurfaceTexture together. CameraShotTask posts
 * it after a saved frame and after a timeout, and runs it directly when starting fails, so it can
 * run more than once for the same pair.
 */
package app.intruder;

import android.graphics.SurfaceTexture;

import app.camera.CaptureSession;

// At the end, release the image capture session.
public final class ReleaseCaptureRunnable implements Runnable {

    public final CaptureSession session;
    public final SurfaceTexture previewSurface;

    public ReleaseCaptureRunnable(CaptureSession session, SurfaceTexture previewSurface) {
        this.session = session;
        this.previewSurface = previewSurface;
    }

    @Override
    public void run() {
        session.close();
        previewSurface.release();
    }
}
