/*
 * Shared camera and storage helpers for intruder shots. An instance holds the context, prefs and
 * handler that CameraShotTask uses to save shots and schedule capture and release. Static helpers
 * find the front camera through CameraManager and return the intruder directory. IntruderShot maps
 * between shot filenames and their time, package and attempt count, using one time pattern in both
 * directions.
 */
package app.intruder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.camera.CaptureSession;
import app.lock.AppPrefs;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public final class CameraUtils {
    public final Handler handler;
    public final Context context;
    public final AppPrefs prefs;

    public CameraUtils(Context context) {
        this.context = context;
        prefs = new AppPrefs(context);
        // A Handler built without a Looper binds to the calling thread's looper, so this
        // constructor must run on a looper thread, and posted capture and release runnables run
        // there.
        handler = new Handler();
    }

    // Drops the pending work posted to the handler; called when the locker service is destroyed.
    public void close() {
        // A null token removes every pending callback and message, including capture requests and
        // releases posted by CameraShotTask.
        handler.removeCallbacksAndMessages(null);
    }

    public static boolean isFrontCameraAvailable(Context context) {
        // The camera2 API used below needs Lollipop or later.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        // The session is built only for its context and its isNull logging; no camera is opened.
        return findFrontCameraId(new CaptureSession(context)) != null;
    }

    @SuppressLint("NewApi")
    public static String findFrontCameraId(@NonNull CaptureSession session) {
        try {
            List<String> cameras = Arrays.asList(
                    ((CameraManager) session.context.getSystemService(Context.CAMERA_SERVICE))
                            .getCameraIdList());
            for (String id : Collections.unmodifiableList(cameras)) {
                CameraCharacteristics cameraProps;
                final CameraManager cameraManager;
                try {
                    cameraManager = (CameraManager) session.context.getSystemService(Context.CAMERA_SERVICE);
                    if (session.isNull(cameraManager, "No camera manager. `getSystemService(Context.CAMERA_SERVICE)` returned `null`")) {
                        cameraProps = null;
                    } else {
                        try {
                            cameraProps = cameraManager.getCameraCharacteristics(id);
                        } catch (Exception e) {
                            // A camera whose characteristics cannot be read is skipped, and the
                            // search goes on.
                            cameraProps = null;
                        }
                    }
                } catch (CameraAccessException e) {
                    // An access error here ends the whole search with null, not just this camera.
                    return null;
                }


                if (cameraProps == null)
                    continue;

                Integer camLensFacing = cameraProps.get(CameraCharacteristics.LENS_FACING);
                if (camLensFacing != null && camLensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            // Nothing to do here
        }

        return null;
    }

    // Directory holding the intruder shots, created on demand.
    public static File getIntruderDirectory(Context context) {
        File file = new File(context.getFilesDir(), "intruders");
        // The mkdir result is ignored. The directory is returned whether or not it was created or
        // already existed.
        file.mkdir();
        return file;
    }

    public interface Listener {
    }

    /**
     * A shot named <yyyyMMdd-HHmmss>_<packageName>_<attempts>.
     */
    public static final class IntruderShot {
        /**
         * The pattern has no zone and keeps only whole seconds.
         */
        static final String TIME_FORMAT_STRING = "yyyyMMdd-HHmmss";
        public final long timestamp;
        public final String packageName;
        public int attempts;

        public IntruderShot(int attempts, long timestamp, String packageName) {
            this.timestamp = timestamp;
            this.packageName = packageName;
            this.attempts = attempts;
        }

        public static IntruderShot parse(String filename) throws ParseException {
            // StringTokenizer drops empty tokens, so repeated underscores collapse. Example:
            // "T_a_b_3" gives package name "a_b" and 3 attempts.
            final StringTokenizer tokenizer = new StringTokenizer(filename, "_");
            List<String> tokens = new ArrayList<>();
            while (tokenizer.hasMoreTokens()) {
                tokens.add(tokenizer.nextToken());
            }

            // The time, package name and attempts tokens are all required.
            if (tokens.size() < 3) {
                throw new ParseException("Not enough tokens", 0);
            }

            final SimpleDateFormat timeFormat =
                    new SimpleDateFormat(IntruderShot.TIME_FORMAT_STRING);
            final Date date = timeFormat.parse(tokens.get(0));
            if (date == null) {
                throw new ParseException("Invalid date", 0);
            }

            // The filename must have no extension, since "1.jpg" fails here. A non-numeric count
            // throws NumberFormatException, not ParseException.
            final int attempts = Integer.parseInt(tokens.get(tokens.size() - 1));
            // The tokens between the first and the last are joined back with underscores. With
            // exactly three tokens, the name is the second token alone.
            final StringBuilder packageName = new StringBuilder(tokens.get(1));
            for (int i = 2; i < tokens.size() - 1; ++i) {
                packageName.append("_");
                packageName.append(tokens.get(i));
            }

            return new IntruderShot(attempts, date.getTime(), packageName.toString());
        }

        @Override
        @NonNull
        public String toString() {
            final SimpleDateFormat timeFormat =
                    new SimpleDateFormat(TIME_FORMAT_STRING);
            // Uses the default time zone, like parse. Only whole seconds are kept, so
            // milliseconds are lost in the round trip.
            final String dateStr = timeFormat.format(timestamp);
            // parse gives back an equal shot only when the package name has no leading, trailing
            // or doubled underscores, because those are dropped when tokenizing.
            return dateStr + "_" + packageName + "_" + attempts;
        }
    }

}
