/*
 * Picks the light or dark app theme from preferences and applies it in onCreate. Below Android 10
 * a boolean preference decides. From Android 10 on a mode preference decides: "system" follows the
 * device, "dark" is dark, and any other value is light.
 */
package app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.galsatro.applock.R;

public class BaseActivity extends AppCompatActivity {

    public static boolean isDark(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appThemeIsDark", false);
        }
        final String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("darkThemeMode", "system");
        if ("system".equals(mode)) {
            // In "system" mode the device night bit decides, so uiMode with UI_MODE_NIGHT_YES
            // gives the dark theme.
            return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        return "dark".equals(mode);
    }

    public int getThemeResId(boolean dark) {
        return dark ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that anything created during base-class
        // creation already uses it.
        setTheme(getThemeResId(isDark(this)));
        super.onCreate(savedInstanceState);
    }
}
