/*
 * Checks permission and system-setting states and opens the matching settings screens, adjusting
 * for the Android version. The battery-optimization screen lookup is cached in a static field
 * after its first run.
 */
package app.lock.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    /**
     * Null until first checked, then holds the cached answer.
     */
    public static Boolean batteryOptimizationSupported = null;

    @SuppressLint("InlinedApi")
    public static boolean isBatteryOptimizationSettingAvailable(Context context) {
        if (batteryOptimizationSupported == null) {
            // Defaults to false, which stays for versions before M and for the one manufacturer
            // excluded by name.
            batteryOptimizationSupported = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // Supported only if some activity handles the per-package request screen.
                batteryOptimizationSupported = intent.resolveActivity(context.getPackageManager()) != null;
            }
        }

        return batteryOptimizationSupported;
    }

    public static int checkPermission(Context context, String perm) {
        // From Android 13, the storage write permission is always reported as granted; other
        // permissions go to the normal self-check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && "android.permission.WRITE_EXTERNAL_STORAGE".equals(perm))
            return PackageManager.PERMISSION_GRANTED;
        return ContextCompat.checkSelfPermission(context, perm);
    }

    public static boolean isBatteryOptimizationDisabled(Context context) {
        // Defaults to true, so versions before M and a missing PowerManager both report
        // optimization as disabled.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            result = pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        // Before M, overlays need no runtime grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        if (Settings.canDrawOverlays(context))
            return true;

        // Android 8.0: check the app op, then try to add a test overlay view
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // An allowed app op is accepted even when canDrawOverlays said no.
            if (manager.checkOpNoThrow("android:system_alert_window", Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED)
                return true;
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    View view = new View(context);
                    // Adds and at once removes a zero-size overlay that takes no touch or focus.
                    // If adding succeeds, the permission counts as granted; any exception means it
                    // is not.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            PixelFormat.TRANSPARENT);

                    view.setLayoutParams(params);
                    wm.addView(view, params);
                    wm.removeView(view);
                }
                // Also reached when no WindowManager is available, which counts as granted.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        // Other versions rely only on canDrawOverlays.
        return false;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        // Before Lollipop there is no usage-stats grant, so access is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Binder.getCallingUid(), context.getPackageName()
        );
        // Only MODE_ALLOWED counts; a default or ignored mode reports no access.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens this app's system details screen; no exception is caught here.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    @SuppressLint("InlinedApi")
    public static void requestOverlayPermission(FragmentActivity activity) {
        // Before M nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // Without a per-package screen, the generic overlay list is opened.
            if (intent.resolveActivity(activity.getPackageManager()) == null)
                intent.setData(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ignore) {
                // If even the generic screen is missing, the app details screen is shown.
                openAppSettings(activity);
            }
        }
    }

    /**
     * Asks the system to exempt this app from battery optimization. Before M nothing happens, and
     * launch failures are swallowed.
     */
    @SuppressLint("InlinedApi")
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
