/*
 * Tutorial step listing recommended apps to lock. onCreate builds a RecommendedAdapter for the
 * list and starts its LoadGroupsTask through a new ThrottledTask. A pull on the SwipeRefreshLayout
 * repeats that same start, and the action button moves on through Navigator.proceed. On resume,
 * while the lockSettingsGPDialogShown preference is unset, each package in
 * ExemptPackages.exemptPackages is marked locked and a one-button dialog explains this.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsatro.applock.R;

import applist.RecommendedAdapter;
import app.base.BaseActivity;
import base.Navigator;
import app.lock.AppPrefs;
import app.lock.ExemptPackages;
import app.lock.LockedAppsStore;
import app.lock.util.FeedbackMailer;

public class TutorialRecommended extends BaseActivity
{
    public AppPrefs prefs;

    /**
     * True from the moment the dialog is shown until it is dismissed, so a resume while it is open
     * does not stack a second dialog.
     */
    public boolean dialogShowing;

    public RecommendedAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_recommended);

        findViewById(R.id.action_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Navigator.proceed(TutorialRecommended.this);
            }
        });

        prefs = new AppPrefs(this);

        ListView list = findViewById(R.id.list);
        swipeRefresh = findViewById(R.id.puller);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh makes a new LoadGroupsTask and a new ThrottledTask, as onCreate
                // does, and stores the throttler on the adapter before running it.
                RecommendedAdapter.LoadGroupsTask task = adapter.new LoadGroupsTask();
                adapter.loadTask = new FeedbackMailer.ThrottledTask<>();
                adapter.loadTask.executeThrottled(task, new Void[0], true);
            }
        });

        // The adapter is created after the refresh listener is set; the listener reads adapter
        // only when a refresh fires, and by then onCreate has assigned it.
        adapter = new RecommendedAdapter(this, new RecommendedFragmentHost(this));
        list.setAdapter(adapter);

        RecommendedAdapter.LoadGroupsTask task = adapter.new LoadGroupsTask();
        adapter.loadTask = new FeedbackMailer.ThrottledTask<>();
        adapter.loadTask.executeThrottled(task, new Void[0], true);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The lock settings dialog is displayed only once
        if (!dialogShowing)
        {
            // The preference is written only in onDismiss, so until the dialog has been dismissed
            // once, each resume with no dialog open repeats the locking and shows the dialog
            // again.
            if (!prefs.getBoolean("lockSettingsGPDialogShown", false))
            {
                // Lock the packages of the list
                LockedAppsStore lockedStore = new LockedAppsStore(false, TutorialRecommended.this);
                for (String packageName: ExemptPackages.exemptPackages)
                {
                    lockedStore.setLocked(packageName, true);
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setPositiveButton(R.string.btn_ok_got_it, null);
                alertDialog.setMessage(R.string.msg_lock_settings);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // Both flags change only here: the preference ends the one-time block, and
                        // dialogShowing lets later resumes check again.
                        prefs.putBoolean("lockSettingsGPDialogShown", true);
                        dialogShowing = false;
                    }
                });
                alertDialog.create().show();

                dialogShowing = true;
            }
        }
    }
}
