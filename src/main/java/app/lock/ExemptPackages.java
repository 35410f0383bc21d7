/*
 * Holds fixed lists of package and activity names used by the lock: packages that are always
 * exempt, packages grouped under titled categories, and component names of system permission,
 * settings and uninstall screens. Every member is static and built when the class first loads, so
 * the manufacturer check runs once per process.
 */
package app.lock;

import android.content.ComponentName;
import android.os.Build;

import com.galsatro.applock.R;

import java.util.Arrays;
import java.util.HashSet;

public final class ExemptPackages
{
    /**
     * Pairs a string resource id for a category title with the package names listed under it. The
     * array is stored as given, not copied.
     */
    public static final class AppCategory
    {
        public final int titleRes;
        public final String[] packages;

        public AppCategory(int titleRes, String[] packages) {
            this.titleRes = titleRes;
            this.packages = packages;
        }
    }

    /**
     * Chosen when the class loads by comparing Build.MANUFACTURER, ignoring case. On one
     * manufacturer's devices a third, vendor system-manager package joins the settings and store
     * packages; on other devices the list has two entries.
     */
    public static final String[] exemptPackages = "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) ?
            new String[] { "com.android.settings", "com.android.vending", "com.huawei.systemmanager"} :
            new String[] { "com.android.settings", "com.android.vending" };

    /**
     * The first category reuses the exemptPackages array itself, so its contents match that list
     * on every device. The remaining categories list package names for phone and messaging, camera
     * and gallery, social, messenger and browser apps, with several alternatives per role because
     * different vendors ship the same role under different package names.
     */
    public static final AppCategory[] categories = new AppCategory[] {
            new AppCategory(R.string.text_header_category_obligatorily, exemptPackages),
            new AppCategory(R.string.text_header_category_phone_and_contacts,
                    new String[] {
                            "com.android.dialer",
                            "com.android.contacts",
                            "com.android.incallui",
                            "com.htc.contacts",
                            "com.htc.sense.mms",
                            "com.google.android.apps.messaging",
                            "com.google.android.contacts",
                            "com.google.android.dialer",
                            "com.google.android.gm",
                            "com.samsung.android.dialer",
                            "com.samsung.android.messaging",
                            "com.samsung.android.app.contacts"
                    }),
            new AppCategory(R.string.text_header_category_photo,
                    new String[] {
                            "com.android.camera2",
                            "com.android.gallery3d",
                            "com.google.android.apps.photos",
                            "com.google.android.GoogleCamera",
                            "com.hmdglobal.camera2",
                            "com.htc.camera2",
                            "com.huawei.camera",
                            "com.sec.android.app.camera",
                            "com.sec.android.gallery3d"
                    }),
            new AppCategory(R.string.text_header_category_social,
                    new String[] {
                            "com.facebook.katana",
                            "com.facebook.lite",
                            "com.instagram.android",
                            "com.vkontakte.android"
                    }),
            new AppCategory(R.string.text_header_category_messengers,
                    new String[] {
                            "com.facebook.orca",
                            "com.facebook.mlite",
                            "com.google.android.apps.tachyon",
                            "com.skype.raider",
                            "com.viber.voip",
                            "com.whatsapp",
                            "jp.naver.line.android",
                            "org.thunderdog.challegram",
                            "org.telegram.messenger"
                    }),
            new AppCategory(R.string.text_header_category_web,
                    new String[] {
                            "com.android.chrome",
                            "com.duckduckgo.mobile.android",
                            "com.opera.browser",
                            "com.opera.mini.native",
                            "org.mozilla.firefox",
                            "org.torproject.torbrowser"
                    })
    };


    /**
     * The same grant screen appears under two host packages and two class packages, so three
     * combinations are kept as separate constants.
     */
    public static final ComponentName grantPermissionsInstaller = new ComponentName(
            "com.google.android.packageinstaller",
            "com.android.packageinstaller.permission.ui.GrantPermissionsActivity");

    public static final ComponentName grantPermissionsController = new ComponentName(
            "com.google.android.permissioncontroller",
            "com.android.packageinstaller.permission.ui.GrantPermissionsActivity");

    public static final ComponentName grantPermissionsControllerAlt = new ComponentName(
            "com.google.android.permissioncontroller",
            "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity");


    /**
     * As with the grant screen, the permission management screen is kept under both the installer
     * host and the controller host.
     */
    public static final ComponentName managePermissionsInstaller = new ComponentName(
            "com.google.android.packageinstaller",
            "com.android.packageinstaller.permission.ui.ManagePermissionsActivity");

    public static final ComponentName managePermissionsController = new ComponentName(
            "com.google.android.permissioncontroller",
            "com.android.permissioncontroller.permission.ui.ManagePermissionsActivity");


    /**
     * Both of these screens belong to the system settings package, which is also listed in
     * exemptPackages.
     */
    public static final ComponentName usbSettingsActivity = new ComponentName(
            "com.android.settings",
            "com.android.settings.framework.activity.usb.ISActivity");

    public static final ComponentName batteryOptimizationActivity = new ComponentName(
            "com.android.settings",
            "com.android.settings.fuelgauge.RequestIgnoreBatteryOptimizations");


    /**
     * Held in a HashSet so a ComponentName can be checked with contains. ComponentName equality is
     * by package and class name, so a lookup matches any instance that has the same pair.
     */
    public static final HashSet<ComponentName> uninstallerActivities = new HashSet<>(
            Arrays.asList(
                    new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity"),
                    new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity"),
                    new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity")
            ));
}
