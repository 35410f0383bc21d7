/*
 * Gathers app, device and settings state into a plain-text report and hands it to a mail app
 * through a system chooser. sendFeedback builds the report with buildSystemInfo and writes it to a
 * private file shared by content URI; if that fails, the report goes into the message body.
 * getUserId creates a persistent id on first use, so the subject and the report's UID line match.
 */
package app.lock.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.billing.purchase.BillingManager;
import app.intruder.CameraUtils;
import app.lock.AppPrefs;

import com.galsatro.applock.R;
import com.galsatro.applock.service.OnDeviceAdmin;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class FeedbackMailer {
    /**
     * Runs a new AsyncTask only if 10 s have passed since the last accepted run, or if force is
     * set; a rejected task is never executed. Because lastRunTime starts at 0, the first call
     * always runs.
     */
    public static final class ThrottledTask<Params, Progress, Result> {
        public AsyncTask<Params, Progress, Result> task;
        public long lastRunTime = 0;

        public final void executeThrottled(AsyncTask<Params, Progress, Result> newTask, Params[] params, boolean force) {
            long now = System.currentTimeMillis();
            long MIN_INTERVAL = 10000;
            if (force || ((now - lastRunTime) >= MIN_INTERVAL)) {
                if (task != null) {
                    // The previous task is cancelled with interruption before it is replaced.
                    task.cancel(true);
                    try {
                        task.wait();
                    } catch (Exception ignored) {
                    }
                }
                task = newTask;
                task.execute(params);
                // Only accepted runs move the window: after a run at 0 s, calls at 9 s are dropped
                // and the next call at 10 s runs.
                lastRunTime = now;
            }
        }
    }

    /**
     * Model, product and release string, built on the first report and reused for the rest of the
     * process.
     */
    public static String deviceInfoCache = null;

    public static void sendFeedback(Context context) {
        final AppPrefs appPrefs = new AppPrefs(context);
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");

            // Stays empty if building the report throws, so the mail is still offered.
            String systemInfo = "";
            try {
                systemInfo = buildSystemInfo(context, appPrefs);
            } catch (Exception ignored) {
            }

            try {
                // Uses the same file name each time, so every send overwrites the previous report.
                File infoFile = new File(context.getFilesDir(), "system_info.txt");
                try (FileOutputStream fos = new FileOutputStream(infoFile)) {
                    fos.write(systemInfo.getBytes());
                }

                // If writing or sharing the file fails, the catch puts the report in the message
                // text instead.
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.galsatro.applock.provider", infoFile));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n--\n" + systemInfo);
            }

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
            String subject = "AppLock Feedback - " + getUserId(appPrefs);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.text_send_mail));
            // Starting an activity from a non-Activity context needs a new task.
            if (!(context instanceof Activity))
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All errors are swallowed, so the caller gets no result.
            context.startActivity(chooser);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first-install time in epoch milliseconds, or 0 if the package lookup fails.
     */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 0;
    }

    public static String getUserId(AppPrefs appPrefs) {
        String id = appPrefs.getString("userId", "");
        // An empty stored value counts as missing; the new id is a random UUID in braces, saved so
        // that later calls return it.
        if (id.isEmpty()) {
            id = "{" + UUID.randomUUID().toString() + "}";
            appPrefs.putString("userId", id);
        }
        return id;
    }

    public static String buildSystemInfo(Context context, AppPrefs appPrefs) {
        String packageName = context.getPackageName();
        String appVersion = "version_not_found";

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // A fixed pattern with the US locale gives the install and purchase dates the same form.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String installDate = df.format(new Date(getInstallTime(context)));

        BillingManager billingManager = BillingManager.getInstance(context);
        BillingManager.ActiveSubscription activeSubscription = billingManager.getActiveSubscription();
        String premiumInfo;
        if (activeSubscription == null)
            premiumInfo = "none";
        else {
            premiumInfo = "" + activeSubscription.name + " / ";
            // A purchase time of 0 is shown as unavailable rather than as the epoch date.
            premiumInfo += (activeSubscription.purchaseTime == 0) ? "unavailable" : df.format(new Date(activeSubscription.purchaseTime));
        }

        // Null Build fields become empty strings, so the cache reads like model|product|release
        // with both separators present.
        if (deviceInfoCache == null)
            deviceInfoCache = (Build.MODEL != null ? Build.MODEL : "") + "|" +
                    (Build.PRODUCT != null ? Build.PRODUCT : "") + "|" +
                    (Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");

        // Emits one Label: value line per item, ending with a newline. Below Android M the battery
        // line shows unavailable; below Android 13 the notification line is always true. Without a
        // front camera the selfie line shows unavailable.
        return "Manufacturer: " + Build.MANUFACTURER +
                "\nDevice model: " + deviceInfoCache +
                "\nHardware: " + Build.HARDWARE +
                "\nAppLock version: " + appVersion +
                "\nAppLock package name: " + packageName +
                "\nUID: " + getUserId(appPrefs) +
                "\nInstall date: " + installDate +
                "\nBattery optimization disabled: " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PermissionUtils.isBatteryOptimizationDisabled(context) : "unavailable") +
                "\nNotifications posting is allowed: " + (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionUtils.checkPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) +
                "\nAdministration: " + ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(new ComponentName(context, OnDeviceAdmin.class)) +
                "\nLock new apps: " + appPrefs.getBoolean("proposeLockNewApps", true) +
                "\nPrevent to uninstall apps: " + appPrefs.getBoolean("preventUninstallApps", true) +
                "\nLockout: " + appPrefs.getBoolean("lockoutEnabled", false) +
                "\nIntruder's selfie: " + (CameraUtils.isFrontCameraAvailable(context) ? appPrefs.getBoolean("shotIntruders", false) : "unavailable") +
                "\nPremium state: " + premiumInfo + "\n";
    }
}
