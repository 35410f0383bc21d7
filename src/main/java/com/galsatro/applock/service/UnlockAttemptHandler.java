/*
 * Relays unlock attempts to the locker service through an in-process local broadcast.
 * sendUnlockAttempt records the package on success and broadcasts the result, and UnlockReceiver,
 * registered in the constructor until unregister is called, handles it. Each handled attempt may
 * update the lockout counter and timer. A success then applies the unlock delay to the activation
 * state, while a failure on Lollipop or later may take a new intruder photo or count it on a
 * recent one.
 */
package com.galsatro.applock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.intruder.CameraShotTask;
import app.intruder.CameraUtils;
import app.intruder.LockoutManager;

import app.lock.AppPrefs;

import app.lock.util.ExecutorHolder;
import app.lock.util.FileUtils;
import app.lock.util.PermissionUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnlockAttemptHandler {

    final class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            LockoutManager lockoutManager;
            boolean success;
            boolean isFingerprint;
            String packageName;

            // Broadcasts without extras are dropped, and so are those lacking package_name, since
            // the photo logic keys on the package.
            if (data.getExtras() == null) {
                return;
            }

            success = data.getBooleanExtra("success", false);
            isFingerprint = data.getBooleanExtra("is_fingerprint", false);
            packageName = data.getStringExtra("package_name");

            if (packageName == null)
                return;

            // The cast holds because the constructor only accepts a LockerService.LockerHostImpl
            // as host.
            LockerService service = ((LockerService.LockerHostImpl) host).service;

            // Report lockout event
            {
                lockoutManager = service.lockoutManager;
                // Failed fingerprint attempts leave the lockout counter and timer alone; only
                // successes and failed non-fingerprint attempts change them.
                if (success || !isFingerprint) {
                    Integer lockoutTimerSecs;
                    if (success) {
                        lockoutManager.failedAttempts = 0;
                        lockoutTimerSecs = 0;
                    } else {
                        // Lockout doubles with every failure from the third one on
                        int exponent = ++lockoutManager.failedAttempts - 3;
                        // Starting from zero failures, the first two failures give exponent -2 and
                        // -1, so no timer. The third gives 2^0 = 1 minute = 60 s, the fourth 120 s
                        // and the fifth 240 s.
                        if (exponent >= 0) {
                            lockoutTimerSecs = (int) TimeUnit.SECONDS.convert((long) Math.pow(2.0, exponent), TimeUnit.MINUTES);
                        } else {
                            // Null means restartLockoutTimer is not called at all, unlike success,
                            // which restarts it with 0.
                            lockoutTimerSecs = null;
                        }
                    }
                    int failedAttempts = lockoutManager.failedAttempts;
                    AppPrefs prefs = lockoutManager.prefs;
                    // A zero count removes the key instead of storing 0, so after a success the
                    // preference is absent.
                    if (failedAttempts > 0) {
                        prefs.putInt("lockoutFailedAttempts", failedAttempts);
                    } else {
                        prefs.remove("lockoutFailedAttempts");
                    }
                    if (lockoutTimerSecs != null) {
                        lockoutManager.restartLockoutTimer(lockoutTimerSecs.intValue());
                    }
                }
            }

            // Handle unlocked package
            if (success) {
                // The unlock delay is applied to a fresh ActivationState built from the service
                // before persistAndNotify is called on it.
                LockerService.ActivationState s = new LockerService.ActivationState(service);
                s.applyUnlockDelay();
                s.persistAndNotify();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Take a picture, if failed
                CameraUtils camera = service.intruderCamera;
                AppPrefs prefs = camera.prefs;
                // A photo needs the shotIntruders preference and the camera permission. When no
                // recent shot can be reused, CameraShotTask runs on the shared executor rather
                // than on the broadcast thread.
                if (prefs.getBoolean("shotIntruders", false)) {
                    if (PermissionUtils.checkPermission(camera.context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        if (!renameRecentShot(camera, packageName)) {
                            ExecutorHolder.executor.execute(new CameraShotTask(camera, packageName));
                        }
                    }
                }
            }
        }
    }

    public final Context context;
    public final LockerHost host;
    public final UnlockReceiver unlockReceiver = new UnlockReceiver();

    public UnlockAttemptHandler(@NonNull Context context, @NonNull LockerService.LockerHostImpl host) {
        this.context = context;
        this.host = host;

        // The receiver is live as soon as this object exists. The action string must match the one
        // sendUnlockAttempt broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                unlockReceiver,
                new IntentFilter(
                        "com.example.applock.unlock_attempt"
                )
        );
    }

    // Counts the attempt on the last intruder shot instead of taking a new one,
    // if that shot was taken for the same package within the last minute
    private static boolean renameRecentShot(CameraUtils camera, String packageName) {
        Context context = camera.context;
        // Holds JSON with t, the shot time in milliseconds, and fn, the file name; an empty or
        // unparseable value falls back to a new shot.
        String lastShotInfo = camera.prefs.getString("lastIntruderShotInfo", "");
        if (lastShotInfo.isEmpty()) {
            return false;
        }

        long time;
        String fileName;
        try {
            JSONObject info = new JSONObject(lastShotInfo);
            time = info.getLong("t");
            fileName = info.getString("fn");
        } catch (JSONException e) {
            return false;
        }

        long now = System.currentTimeMillis();
        // A shot saved at 10,000 ms is 55,000 ms old at 65,000 ms and is reused. At 71,000 ms it
        // is 61,000 ms old, so a new shot is taken; exactly 60,000 ms still counts as recent.
        if (now - time > 60000L) {
            return false;
        }

        FileUtils.NameExtension parts = FileUtils.splitExtension(fileName);
        CameraUtils.IntruderShot shot;
        try {
            // The file name without its extension must parse as an IntruderShot; any parse failure
            // falls back to a new shot.
            shot = CameraUtils.IntruderShot.parse(parts.name);
        } catch (Exception e) {
            return false;
        }
        if (!packageName.equals(shot.packageName)) {
            return false;
        }

        File file = new File(CameraUtils.getIntruderDirectory(context), fileName);
        if (!file.exists()) {
            return false;
        }
        // The attempt count is encoded in the file name, so the shot is renamed to one with one
        // more attempt and the same extension.
        shot.attempts++;
        String newName = shot.toString() + parts.extension;
        if (!file.renameTo(new File(CameraUtils.getIntruderDirectory(context), newName))) {
            return false;
        }

        // The stored time moves to now, so a run of failures keeps reusing one shot as long as
        // each comes within a minute of the one before.
        try {
            JSONObject updated = new JSONObject();
            updated.put("t", now);
            updated.put("fn", newName);
            camera.prefs.putString("lastIntruderShotInfo", updated.toString());
        } catch (JSONException e) {
            // The shot is renamed already, so no new one is needed
        }
        return true;
    }

    public static void sendUnlockAttempt(Context context, @NonNull String packageName, boolean success, boolean isFingerprint) {
        if (success) {
            // The package is recorded under the LockerService class lock before the broadcast is
            // sent; failures leave lastPackageName unchanged.
            synchronized (LockerService.class) {
                LockerService.lastPackageName = packageName;
            }
        }

        Intent data = new Intent("com.example.applock.unlock_attempt");
        data.putExtra("package_name", packageName);
        data.putExtra("success", success);
        data.putExtra("is_fingerprint", isFingerprint);
        // LocalBroadcastManager only delivers within this process, and sendBroadcast queues the
        // intent, so onReceive runs later on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(data);
    }

    // Stops receiving unlock attempts; called when the service is destroyed.
    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(unlockReceiver);
    }

    /**
     * Has no methods; UnlockReceiver casts it back to LockerService.LockerHostImpl to reach the
     * service.
     */
    public interface LockerHost {}
}
