/*
 * Takes one still JPEG from the front camera and saves it in the intruder directory, then records
 * the shot in preferences. run finds a front camera and wraps an off-screen SurfaceTexture as a
 * 640x480 preview target. It then picks a JPEG size and starts a capture session whose frame
 * listener writes the file. Through owner's handler, it posts a capture request after 750 ms and a
 * release after CaptureSession.RELEASE_TIMEOUT_MS. A delivered frame also posts its own release
 * 500 ms after saving.
 */
package app.intruder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.util.Size;

import app.camera.CaptureSession;
import app.camera.FrameListener;
import app.camera.ImageReaderConfig;
import app.camera.PreviewSurfaceHolder;
import app.lock.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraShotTask implements Runnable {
    public final String packageName;
    public final CameraUtils owner;

    public CameraShotTask(CameraUtils owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public void run() {

        // Each run builds its own session, so concurrent runs do not share camera state;
        // ReleaseCaptureRunnable closes it.
        final CaptureSession captureSession = new CaptureSession(owner.context);

        // The camera opened is the first front camera found, while the packageName field
        // is only used in the saved filename.
        final String cameraId = CameraUtils.findFrontCameraId(captureSession);
        // Nothing has been allocated yet, so returning here needs no cleanup.
        if (cameraId == null) {
            return;
        }

        final PreviewSurfaceHolder previewHolder;
        final SurfaceTexture previewSurface = new SurfaceTexture(1);
        try {
            previewHolder = new PreviewSurfaceHolder(
                    previewSurface, new Size(640, 480));
        } catch (CameraAccessException ignored) {
            return;
        }

        CameraCharacteristics cameraCharacteristics;
        final CameraManager cameraManager;
        try {
            cameraManager = (CameraManager) captureSession.context.getSystemService(Context.CAMERA_SERVICE);
            // isNull logs a null value and returns true. A missing manager leaves the
            // characteristics null, and the task ends below.
            if (captureSession.isNull(cameraManager, "No camera manager. `getSystemService(Context.CAMERA_SERVICE)` returned `null`")) {
                cameraCharacteristics = null;
            } else {
                try {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                } catch (Exception e) {
                    cameraCharacteristics = null;
                }
            }
        } catch (CameraAccessException e) {
            return;
        }

        if (cameraCharacteristics == null) {
            previewSurface.release();
            return;
        }

        final ImageReaderConfig config;
        try {
            final StreamConfigurationMap map = cameraCharacteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // Find the largest JPEG size narrower than 2000 pixels.
            Size bestSize = new Size(0, 0);
            if (map != null) {
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    // Only width is compared, so among sizes of equal width the first one listed
                    // wins. Example: 4000x3000, 1920x1080 and 1280x720 give 1920x1080.
                    if ((size.getWidth() > bestSize.getWidth()) && (size.getWidth() < 2000))
                        bestSize = size;
                }
            }

            // Reached when the map is null or every JPEG size is 2000 or wider.
            if (bestSize.getWidth() == 0 || bestSize.getHeight() == 0)
                bestSize = new Size(320, 240);

            config = new ImageReaderConfig(
                    bestSize,
                    new FrameListener() {
                        @Override
                        public void onFrame(Image frame) {
                            // A JPEG frame carries the whole compressed file in plane 0, so the
                            // copied bytes can be written to disk unchanged.
                            ByteBuffer buffer = frame.getPlanes()[0].getBuffer();
                            byte[] bytes = new byte[buffer.remaining()];
                            buffer.get(bytes);

                            final Context context = owner.context;
                            final AppPrefs prefs = owner.prefs;

                            File intruderDir = CameraUtils.getIntruderDirectory(context);
                            long shotTime = System.currentTimeMillis();
                            // The layout is <yyyyMMdd-HHmmss>_<package>_1, for example
                            // <time>_com.example_1.jpg. IntruderShot.parse reads this layout once
                            // ".jpg" is removed.
                            String baseName =
                                    new SimpleDateFormat(CameraUtils.IntruderShot.TIME_FORMAT_STRING).format(shotTime) +
                                            '_' + CameraShotTask.this.packageName +
                                            '_' + 1;
                            // The attempt count is always 1 here, so shots taken in the same
                            // second for the same package share one name and the later one
                            // overwrites the earlier.
                            String fileName = baseName + ".jpg";
                            File saveFile = new File(intruderDir, fileName);
                            try {
                                try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                                    fos.write(bytes);
                                }

                                // Shot info is stored only after the file write succeeds. An
                                // IOException skips both pref updates and drops the partial file.
                                try {
                                    JSONObject shotInfo = new JSONObject();
                                    // t holds epoch milliseconds and fn the bare file name. Each
                                    // shot overwrites the previous entry, so only the latest is
                                    // kept.
                                    shotInfo.put("t", shotTime);
                                    shotInfo.put("fn", fileName);
                                    prefs.putString("lastIntruderShotInfo", shotInfo.toString());
                                } catch (JSONException e) {
                                    // Nothing to do here, really.
                                }

                                prefs.putBoolean("hasNewShots", true);
                            } catch (IOException e) {
                                saveFile.delete();
                            }

                            // This release may come before the timeout release posted at startup;
                            // both end up closing the same session.
                            owner.handler.postDelayed(new ReleaseCaptureRunnable(captureSession, previewSurface), 500);
                        }
                    });
            // The config passed here must be the same object the capture request later checks
            // against the active session's handlers.
            captureSession.startSession(cameraId, previewHolder, Collections.singletonList(config));

            // The delay gives the session time to start; CaptureRequestRunnable then checks
            // session.started and queues the capture.
            owner.handler.postDelayed(
                    new CaptureRequestRunnable(captureSession, config), 750);
            // Released also when no frame ever comes; after a frame this finds it released.
            owner.handler.postDelayed(new ReleaseCaptureRunnable(captureSession, previewSurface), CaptureSession.RELEASE_TIMEOUT_MS);
        } catch (CameraAccessException ignored) {
            // A failed start is cleaned up at once instead of waiting for a timeout.
            new ReleaseCaptureRunnable(captureSession, previewSurface).run();
            return;
        }
    }
}
