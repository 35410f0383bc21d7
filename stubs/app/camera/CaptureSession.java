// Stand-in for the Camera3 camera2 wrapper (com.avalancheevantage.android.camera3), which Maven
// Central does not serve: opens one camera through CameraManager, keeps a preview running into a
// PreviewSurfaceHolder and takes queued JPEG stills into ImageReaderConfigs. The camera is released
// by close(), or by itself RELEASE_TIMEOUT_MS after the start when nobody closes it.
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CaptureSession {
    // Values of state.
    public static final int STATE_NONE = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_PREVIEW = 2;
    public static final int STATE_CAPTURING = 3;

    public static final long RELEASE_TIMEOUT_MS = 10000;

    /** The camera, its surfaces and the thread its callbacks run on, from start to close. */
    public static final class ActiveSession {
        public final String cameraId;
        public final PreviewSurfaceHolder preview;
        public final List<ImageReaderConfig> handlers;
        final Integer sensorOrientation;
        final HandlerThread thread;
        final Handler handler;
        CameraDevice device;
        CameraCaptureSession captureSession;

        ActiveSession(String cameraId, PreviewSurfaceHolder preview, List<ImageReaderConfig> handlers,
                      Integer sensorOrientation) {
            this.cameraId = cameraId;
            this.preview = preview;
            this.handlers = handlers;
            this.sensorOrientation = sensorOrientation;
            thread = new HandlerThread("CaptureSession");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public final Context context;
    public final CameraLogger logger = new CameraLogger();
    public final Queue<PendingCapture> pendingCaptures = new ConcurrentLinkedQueue<>();
    public volatile boolean started = false;
    public volatile int state = STATE_NONE;
    public volatile ActiveSession activeSession;

    public CaptureSession(Context context) {
        this.context = context;
    }

    public static String stateName(int state) {
        switch (state) {
            case STATE_OPENING:
                return "OPENING";
            case STATE_PREVIEW:
                return "PREVIEW";
            case STATE_CAPTURING:
                return "CAPTURING";
            default:
                return "NONE";
        }
    }

    /**
     * Returns true, and logs the message, when value is null. CameraAccessException is declared so
     * that callers may use it inside their camera try block.
     */
    public boolean isNull(Object value, String message) throws CameraAccessException {
        if (value == null) {
            logger.error(message, null);
            return true;
        }
        return false;
    }

    public void handleError(Exception e) {
        logger.error("Camera error: " + e, e);
    }

    /**
     * Opens the camera and starts the preview; queued captures run once it previews. The session
     * owns the handlers' ImageReaders from here on and closes them in close().
     */
    public synchronized void startSession(String cameraId, PreviewSurfaceHolder preview,
                                          List<ImageReaderConfig> handlers) throws CameraAccessException {
        if (started)
            close();
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (isNull(manager, "No camera manager"))
            return;
        Integer sensorOrientation = manager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SENSOR_ORIENTATION);

        final ActiveSession session = new ActiveSession(cameraId, preview,
                new ArrayList<>(handlers), sensorOrientation);
        for (ImageReaderConfig config : session.handlers)
            config.attach(session.handler, logger);
        activeSession = session;
        started = true;
        state = STATE_OPENING;
        session.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activeSession == session) {
                    logger.warn("Camera not released " + RELEASE_TIMEOUT_MS + " ms after the start, releasing it");
                    close();
                }
            }
        }, RELEASE_TIMEOUT_MS);

        logger.info("Opening camera " + cameraId);
        try {
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    synchronized (CaptureSession.this) {
                        if (activeSession != session) {
                            device.close();
                            return;
                        }
                        session.device = device;
                    }
                    createCaptureSession(session);
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    logger.warn("Camera disconnected");
                    device.close();
                    closeIfActive(session);
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    logger.error("Camera device error " + error, null);
                    device.close();
                    closeIfActive(session);
                }
            }, session.handler);
        } catch (CameraAccessException e) {
            close();
            throw e;
        } catch (SecurityException | IllegalArgumentException e) {
            close();
            handleError(e);
        }
    }

    private void createCaptureSession(final ActiveSession session) {
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(session.preview.surface);
        for (ImageReaderConfig config : session.handlers)
            surfaces.add(config.imageReader.getSurface());
        try {
            session.device.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    synchronized (CaptureSession.this) {
                        if (activeSession != session) {
                            captureSession.close();
                            return;
                        }
                        session.captureSession = captureSession;
                    }
                    try {
                        CaptureRequest.Builder builder =
                                session.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(session.preview.surface);
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        captureSession.setRepeatingRequest(builder.build(), null, session.handler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        handleError(e);
                        closeIfActive(session);
                        return;
                    }
                    state = STATE_PREVIEW;
                    logger.info("Camera is previewing");
                    runPendingCapture(session);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    logger.error("Camera session could not be configured", null);
                    closeIfActive(session);
                }
            }, session.handler);
        } catch (CameraAccessException | IllegalStateException e) {
            handleError(e);
            closeIfActive(session);
        }
    }

    /** Takes the queued captures, one after another, on the camera thread. */
    public void processPendingCaptures() {
        final ActiveSession session = activeSession;
        if (session == null)
            return;
        session.handler.post(new Runnable() {
            @Override
            public void run() {
                runPendingCapture(session);
            }
        });
    }

    // Runs on the session's thread.
    private void runPendingCapture(final ActiveSession session) {
        if (activeSession != session || session.captureSession == null || state != STATE_PREVIEW)
            return;
        final PendingCapture capture = pendingCaptures.poll();
        if (capture == null)
            return;
        try {
            CaptureRequest.Builder builder =
                    session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(capture.config.imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            if (session.sensorOrientation != null)
                builder.set(CaptureRequest.JPEG_ORIENTATION, session.sensorOrientation);
            state = STATE_CAPTURING;
            session.captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request,
                                               TotalCaptureResult result) {
                    capture.logger.info("Still image captured");
                    captureDone(session);
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession s, CaptureRequest request,
                                            CaptureFailure failure) {
                    capture.logger.error("Still capture failed, reason " + failure.getReason(), null);
                    captureDone(session);
                }
            }, session.handler);
        } catch (CameraAccessException | IllegalStateException e) {
            handleError(e);
            captureDone(session);
        }
    }

    private void captureDone(ActiveSession session) {
        if (activeSession != session)
            return;
        state = STATE_PREVIEW;
        runPendingCapture(session);
    }

    private synchronized void closeIfActive(ActiveSession session) {
        if (activeSession == session)
            close();
    }

    /** Stops the preview and releases the camera, its surfaces and its thread. */
    public synchronized void close() {
        ActiveSession session = activeSession;
        activeSession = null;
        started = false;
        state = STATE_NONE;
        pendingCaptures.clear();
        if (session == null)
            return;
        session.handler.removeCallbacksAndMessages(null);
        if (session.captureSession != null) {
            try {
                session.captureSession.close();
            } catch (IllegalStateException ignored) {
                // Already closed with its device.
            }
        }
        if (session.device != null)
            session.device.close();
        for (ImageReaderConfig config : session.handlers)
            config.imageReader.close();
        session.preview.surface.release();
        session.thread.quitSafely();
        logger.info("Camera released");
    }
}
