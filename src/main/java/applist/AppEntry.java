/*
 * Holds one installed app's icon, label and package name, plus a default-locale lowercase label
 * used for case-insensitive filtering.
 */
package applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public final class AppEntry
{
    public final String label;
    public final String packageName;
    public final String lowerLabel;
    public final Drawable icon;

    public AppEntry(PackageManager pm, ApplicationInfo appInfo)
    {
        this.icon = appInfo.loadIcon(pm);
        this.label = appInfo.loadLabel(pm).toString();
        this.packageName = appInfo.packageName;
        // Lowercased once here, so filtering never has to lowercase each label again.
        this.lowerLabel = label.toLowerCase(Locale.getDefault());
    }
}
