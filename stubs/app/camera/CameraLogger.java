// Stand-in for the Camera3 camera2 wrapper (com.avalancheevantage.android.camera3), which Maven
// Central does not serve: where a CaptureSession reports what happens, written to logcat.
package app.camera;

import android.util.Log;

public class CameraLogger {
    private static final String TAG = "CaptureSession";

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void error(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
