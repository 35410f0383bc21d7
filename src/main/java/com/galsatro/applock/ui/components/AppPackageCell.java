/*
 * Builds a list row for one app, showing its icon, its label and a lock button whose icon reflects
 * the lock state. Rows must come from create, which inflates the layout and wires the child views.
 * bind then fills those views from an AppEntry and asks the LockStateProvider whether the package
 * is locked, and updateLockIcon redraws the button for a given state.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import applist.AppEntry;

import com.galsatro.applock.R;

public class AppPackageCell extends FrameLayout {
    public ImageView iconView;
    public TextView nameView;
    public ImageView lockButton;
    public LockStateProvider lockState;
    public AppEntry appInfo;

    public AppPackageCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public static AppPackageCell create(Context context) {
        // The cast requires the root of cell_app_package to be an AppPackageCell; a cell made only
        // through the constructor has null child views and fails in bind.
        AppPackageCell cell = (AppPackageCell)View.inflate(context, R.layout.cell_app_package, null);
        cell.iconView = cell.findViewById(R.id.icon);
        cell.nameView = cell.findViewById(R.id.name);
        //Hide description
        cell.findViewById(R.id.desc).setVisibility(View.GONE);

        cell.lockButton = cell.findViewById(R.id.lock_btn);
        cell.lockButton.setOnClickListener(new PackageCellClickListener(cell));

        return cell;
    }

    public final void bind(AppEntry appEntry, LockStateProvider provider) {
        appInfo = appEntry;
        lockState = provider;
        iconView.setImageDrawable(appEntry.icon);
        nameView.setText(appEntry.label);
        updateLockIcon(lockState.isLocked(appInfo.packageName));
    }

    public final void updateLockIcon(boolean locked) {
        Context context = getContext();
        int color = locked ? R.color.colorAccent : R.color.colorGray;
        Drawable drawable = ContextCompat.getDrawable(context,
                locked
                        ? R.drawable.ic_lock_outline_white_24dp
                        : R.drawable.ic_lock_open_white_24dp);
        // Locked shows the outline lock tinted colorAccent, and unlocked shows the open lock
        // tinted colorGray; SRC_ATOP recolors only the drawable's opaque pixels.
        drawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        lockButton.setImageDrawable(drawable);
    }

    public interface LockStateProvider {
        boolean isSilent();
        boolean isLocked(String packageName);
        boolean setLocked(String packageName, boolean lock);
    }
}
