/*
 * Queues a still capture on a started CaptureSession for one ImageReaderConfig. run hands the work
 * to ExecutorHolder.executor. There it checks that the session is started, that the config, reader
 * and active session exist, and that the active session was configured with this config, then adds
 * a PendingCapture. In PREVIEW state the queue is processed immediately; otherwise the request
 * waits in pendingCaptures. Errors go to session.handleError.
 */
package app.intruder;

import app.camera.CameraLogger;
import app.camera.CaptureSession;
import app.camera.ImageReaderConfig;
import app.camera.PendingCapture;
import app.lock.util.ExecutorHolder;

public final class CaptureRequestRunnable implements Runnable {
    public final CaptureSession session;
    public final ImageReaderConfig config;

    public CaptureRequestRunnable(CaptureSession session, ImageReaderConfig config) {
        this.session = session;
        this.config = config;
    }

    @Override
    public void run() {
        // Moving the work to the executor keeps the handler thread free while the session is
        // inspected.
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean surfaceValid;
                try {
                    if (!session.started) {
                        // Thrown inside the try, so it reaches handleError and not the caller.
                        throw new IllegalStateException("trying to call captureImage(...) but a capture handler has not been started yet");
                    }
                    // isNull logs and is true on null. Any missing piece ends the request before
                    // anything is queued.
                    if (session.isNull(config, "capture handler is null")
                            || session.isNull(config.imageReader, "capture handler imageReader is null")
                            || session.isNull(session.activeSession, "Internal error: Somehow the session is null even though started is true")) {
                        return;
                    }
                    // Read inside the first try so an error from getSurface goes to handleError
                    // before anything is queued.
                    surfaceValid = config.imageReader.getSurface().isValid();
                } catch (Exception e) {
                    session.handleError(e);
                    return;
                }
                final CameraLogger logger = session.logger;
                try {
                    if (!surfaceValid) {
                        // An invalid surface only logs a warning; the request is still queued.
                        logger.warn("Internal Error: The provided handler's surface is invalid");
                    }
                    // The config must be one of those given to startSession, or the capture is
                    // dropped.
                    if (!session.activeSession.handlers.contains(config)) {
                        logger.error("StillCaptureHandler is not configured with the current camera session", null);
                        return;
                    }
                    logger.info("Adding capture request to queue...");
                    session.pendingCaptures.add(new PendingCapture(config, logger));
                    if (session.state == CaptureSession.STATE_PREVIEW) {
                        logger.info("Camera was in PREVIEW state, so request will be resolved immediately");
                        session.processPendingCaptures();
                        return;
                    }
                    String message = "Camera state is " + CaptureSession.stateName(session.state)
                            + ". The image will be captured ASAP";
                    logger.info(message);
                } catch (Exception e) {
                    session.handleError(e);
                }
            }
        });
    }
}
