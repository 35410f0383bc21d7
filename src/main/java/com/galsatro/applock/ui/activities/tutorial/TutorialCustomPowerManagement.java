/*
 * Tutorial step that sends the user to a manufacturer-specific power or autostart settings screen
 * when the device has one, and skips itself otherwise. On first use, findPowerOption builds a
 * static table of options keyed by upper-case manufacturer name. It returns the entry matching
 * Build.MANUFACTURER only if that entry's settings component resolves to an installed activity.
 * onCreate shows the option's texts and image, and the button records the "tutorialCustomPMDone"
 * flag before opening the settings. onStart proceeds once the flag is set or when no option
 * applies, so returning from the settings screen moves the tutorial on.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.TutorialButton;

import base.Navigator;
import app.base.BaseActivity;
import app.lock.AppPrefs;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TutorialCustomPowerManagement extends BaseActivity {
    /**
     * Built once by findPowerOption and shared by all instances. The entries present depend on the
     * API level at the time it is built.
     */
    public static HashMap<String, VendorPowerOption> vendorOptions = null;

    /**
     * Holds the string and image resources shown for one manufacturer, and the activity that opens
     * its settings.
     */
    public abstract static class VendorPowerOption {
        public final int titleRes;
        public final int textRes;
        public final int buttonRes;
        public final int imageRes;

        public VendorPowerOption(int titleRes, int textRes, int buttonRes, int imageRes) {
            this.titleRes = titleRes;
            this.textRes = textRes;
            this.buttonRes = buttonRes;
            this.imageRes = imageRes;
        }

        public abstract ComponentName getSettingsComponent();

        /**
         * Starts the component as an explicit intent. Any exception, such as the activity not
         * being found, is reported as false so that the caller can move on.
         */
        public boolean tryOpenSettings(Activity activity) {
            try {
                Intent intent = new Intent();
                intent.setComponent(getSettingsComponent());
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Looks up the current user's serial number through reflection on Process.myUserHandle and
     * UserManager.getSerialNumberForUser. Returns an empty string if the service is absent, one of
     * the listed reflection errors occurs, or the serial is null.
     */
    public static String getUserSerialNumber(Activity activity) {
        Object userManager = activity.getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            try {
                // myUserHandle is static, so the receiver passed to invoke is ignored.
                Object userHandle = Process.class.getMethod("myUserHandle").invoke(Process.class);
                Long userSerial = (Long) userManager.getClass()
                    .getMethod("getSerialNumberForUser", userHandle.getClass())
                    .invoke(userManager, userHandle);
                if (userSerial != null)
                    return String.valueOf(userSerial);
            } catch (NullPointerException|NoSuchMethodException|IllegalArgumentException|
                    InvocationTargetException|IllegalAccessException e) {
            }
        }
        return "";
    }

    public static VendorPowerOption findPowerOption(Context context) {
        if(vendorOptions == null) {
            vendorOptions = new HashMap<>();
            vendorOptions.put("XIAOMI", new VendorPowerOption(
                    R.string.tutorial_cpm_xiaomi_0, R.string.tutorial_cpm_xiaomi_1,
                    R.string.tutorial_btn_add_xiaomi, R.drawable.img_tutorial_cpm_xiaomi) {
                @Override
                public final ComponentName getSettingsComponent() {
                    return new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity");
                }

                @Override
                public final boolean tryOpenSettings(Activity activity) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(getSettingsComponent());
                        activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            });
            vendorOptions.put("MEIZU", new VendorPowerOption(
                    R.string.tutorial_cpm_meizu_0, R.string.tutorial_cpm_meizu_1,
                    R.string.tutorial_btn_add_meizu, R.drawable.img_tutorial_cpm_meizu) {
                @Override
                public final ComponentName getSettingsComponent() {
                    return new ComponentName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity");
                }
            });
            // The third key gets one of two options depending on API level: one screen below 24,
            // another from 26 to 29. On 24, 25 and above 29 there is no entry for it.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                vendorOptions.put("HUAWEI", new VendorPowerOption(
                        R.string.tutorial_cpm_huawei_23less_0, R.string.tutorial_cpm_huawei_23less_1,
                        R.string.tutorial_btn_add_huawei_23less, R.drawable.img_tutorial_cpm_huawei_23less) {
                    @Override
                    public final ComponentName getSettingsComponent() {
                        return new ComponentName("com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity");
                    }

                    @SuppressLint("ObsoleteSdkInt")
                    @Override
                    public final boolean tryOpenSettings(Activity activity) {
                        try {
                            // This option opens its screen through a shell command for the current
                            // user, passing the serial number; any exception gives false.
                            // findPowerOption still checks the component, not the command.
                            String command = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user "
                                    .concat(TutorialCustomPowerManagement.getUserSerialNumber(activity));
                            Runtime.getRuntime().exec(command);
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    }
                });
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
                vendorOptions.put("HUAWEI", new VendorPowerOption(
                        R.string.tutorial_cpm_huawei_2627_0, R.string.tutorial_cpm_huawei_2627_1,
                        R.string.btn_ok_got_it, R.drawable.img_tutorial_cpm_huawei_2628) {
                    @Override
                    public final ComponentName getSettingsComponent() {
                        // From API 28 this option points at a different activity than on 26 and
                        // 27.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            return new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                        return new ComponentName("com.huawei.systemmanager",
                                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                    }

                    @Override
                    public final boolean tryOpenSettings(Activity activity) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(getSettingsComponent());
                            activity.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
        }

        String manufacturer = Build.MANUFACTURER;
        if(manufacturer == null)
            manufacturer = "";
        // Keys are upper case, so the manufacturer name is upper-cased before comparing. A null
        // name becomes empty and matches nothing.
        manufacturer = manufacturer.toUpperCase();
        if(!manufacturer.isEmpty()) {
            // At most one key can equal the name, so the loop either returns that entry or falls
            // through to null.
            for (Map.Entry<String, VendorPowerOption> entry : vendorOptions.entrySet()) {
                if (!entry.getKey().equals(manufacturer))
                    continue;

                VendorPowerOption powerOption = entry.getValue();
                ComponentName settingsComponent = powerOption.getSettingsComponent();
                Intent intent = new Intent();
                intent.setComponent(settingsComponent);
                // The option is offered only when its explicit component resolves to an activity
                // on this device; otherwise the step is treated as not applicable.
                List activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() > 0)
                    return powerOption;
            }
        }
        return null;
    }

    /**
     * Persists "tutorialCustomPMDone" so that the step stays done across launches.
     */
    public AppPrefs doneFlagStore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_cpm);

        doneFlagStore = new AppPrefs(this);

        final VendorPowerOption option = TutorialCustomPowerManagement.findPowerOption(TutorialCustomPowerManagement.this);

        TutorialButton btnAction = findViewById(R.id.action_button);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The flag is set before leaving for the settings screen, so onStart proceeds when
                // the user comes back. If there is no option, or the screen fails to open, the
                // step proceeds right away.
                doneFlagStore.putBoolean("tutorialCustomPMDone", true);
                if((option == null) || !option.tryOpenSettings(TutorialCustomPowerManagement.this))
                    Navigator.proceed(TutorialCustomPowerManagement.this);
            }
        });

        // Without an option the layout's own texts stay, though onStart proceeds in that case
        // anyway.
        if(option != null) {
            ((TextView) findViewById(R.id.title)).setText(option.titleRes);
            ((TextView) findViewById(R.id.text)).setText(option.textRes);
            ((ImageView) findViewById(R.id.image)).setImageResource(option.imageRes);
            btnAction.setText(option.buttonRes);
            btnAction.setContentDescription(getString(option.buttonRes));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        boolean stepDone = doneFlagStore.getBoolean("tutorialCustomPMDone", false);
        VendorPowerOption option = TutorialCustomPowerManagement.findPowerOption(this);

        // Stays only while the step is not done and an option exists. For example, after the
        // button tap the flag is true, so the next onStart proceeds.
        if(!stepDone && (option != null))
            return;
        Navigator.proceed(this);
    }
}
