/*
 * Runs the main screen of the app lock: a toolbar with a navigation drawer, a fragment container,
 * and a drawer switch that turns the locker off for a chosen time or back on. onCreate wires the
 * views, drawer listeners and switch, and picks the first fragment from the stored recent view.
 * Drawer choices swap fragments through showFragment. onResume refreshes purchases and the switch,
 * registers a local broadcast receiver that onPause removes, and posts a pass that tries several
 * prompts in priority order, each gated by the promptShowing flag of the shared
 * PremiumPromptManager. onStart opens LockActivity when LockerService holds no last package name.
 */
package com.galsatro.applock.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galsatro.applock.Application;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;
import com.galsatro.applock.ui.components.CountDownView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import app.base.BaseActivity;
import app.base.LaunchGuard;
import app.billing.purchase.BillingManager;
import app.billing.purchase.MultiSkuQuery;
import app.billing.purchase.PurchasesQuery;
import app.intruder.CameraUtils;
import app.intruder.IntruderCountTask;
import app.intruders.AppsFragment;
import app.intruders.IntrudersFragment;
import app.intruders.PermissionResultHandler;
import app.intruders.SettingsFragment;
import app.lock.AppPrefs;
import app.lock.util.FeedbackMailer;
import app.tracking.AnalyticsTracker;
import app.tracking.RemoteConfigs;
import lockui.InterstitialAdHolder;
import lockui.InterstitialLoadCallback;
import launcher.AppLockLauncher;
import lockui.InterstitialShowCallback;
import prompts.ExpiredPromptDismissListener;
import prompts.ExpiredPromptOpenListener;
import prompts.ExpiredPromptSnoozeListener;
import prompts.PremiumDismissListener;
import prompts.PremiumPromptManager;
import prompts.PromptCallbackAdapter;
import prompts.PromptClosedListener;
import prompts.PromptDismissListener;
import prompts.SelectionClickListener;
import prompts.SelfieLimitCallback;
import prompts.ShowPremiumFragmentListener;
import prompts.ShowPremiumInfoListener;
import prompts.SkuLoadCallback;
import prompts.SnoozeClickListener;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate sets the toolbar, drawer and navigation fields once, and the listeners and lifecycle
 * methods below read them. onResume's posted pass and onDestroy both dereference startupPrompts,
 * which onCreate creates before either can run.
 */
public class MainActivity extends BaseActivity {

    /**
     * Shared by the resume pass, HintManager and onDestroy. Its promptShowing flag is the one
     * switch that keeps two prompts from opening together.
     */
    public PremiumPromptManager startupPrompts;

    /**
     * Created in onCreate before the first fragment is chosen. It holds the recentView key that
     * showFragment writes and onCreate reads.
     */
    public AppPrefs preferences;

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;

    /**
     * Registered in onResume and unregistered in onPause, so activation broadcasts refresh the
     * switch only while the activity is in the foreground.
     */
    public BroadcastReceiver lockerChangeReceiver;
    /**
     * Created at the end of onCreate on the main thread. onResume posts the prompt pass to it so
     * the pass runs only after resume has returned.
     */
    public Handler handler;

    /**
     * Mirrors the stored lockerActivationState in the drawer switch. A value of 0 or a past
     * timestamp counts as enabled. For example, a value one hour ahead unchecks the switch and
     * shows a countdown to that time, while -1 unchecks it and shows the until-screen-off label.
     * The method returns early when the menu item has no action view.
     */
    public final void updateLockerSwitch() {
        final NavigationView navView = findViewById(R.id.nav_view);
        final MenuItem menuItem = navView.getMenu().findItem(R.id.mi_is_enabled);
        if (menuItem == null || menuItem.getActionView() == null) return;

        final View actionView = menuItem.getActionView();
        final SwitchCompat lockerSwitch = actionView.findViewById(R.id.locker_enabled);
        final TextView disabledUntilScreenOff = actionView.findViewById(R.id.disabled_until_screen_off);
        final CountDownView disabledUntilTime = actionView.findViewById(R.id.disabled_until_countdown);

        final AppPrefs prefs = new AppPrefs(this);
        final long activationState = prefs.getLong("lockerActivationState", 0L);
        prefs.getLong("lockerActivationSource", 0L);
        // A future timestamp means disabled until that time, -1 means disabled until the screen goes off
        final boolean isEnabled = !((activationState > 0L && activationState > System.currentTimeMillis()) || activationState == -1L);

        lockerSwitch.setChecked(isEnabled);
        // Both labels are hidden first so that a label from an earlier state does not stay visible
        // after the state changes.
        disabledUntilScreenOff.setVisibility(View.GONE);
        disabledUntilTime.setVisibility(View.GONE);

        if (!isEnabled) {
            if (activationState == -1L) {
                disabledUntilScreenOff.setVisibility(View.VISIBLE);
            } else if (activationState > 0L && activationState > System.currentTimeMillis()) {
                // The countdown view gets the format string and the deadline. The time check is
                // repeated here, so a deadline that passes between the two reads leaves both
                // labels hidden.
                final String textFormat = getString(R.string.text_locker_disabled_for);
                final long deadlineTime = activationState > 0 ? activationState : 0;
                disabledUntilTime.textFormat = textFormat;
                disabledUntilTime.deadlineMillis = deadlineTime;
                disabledUntilTime.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Order matters here. The toolbar must be the support action bar before the drawer toggle is
     * built from it. Preferences must exist before the initial fragment is chosen from the recent
     * view. The prompt manager and handler must exist before onResume posts its pass.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        // The toolbar button serves as both drawer opener and back button. With an empty back
        // stack it opens the drawer; otherwise it pops one entry. This matches the icon that the
        // back stack listener sets.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() < 1)
                    drawerLayout.openDrawer(GravityCompat.START);
                else
                    fm.popBackStack();
            }
        });

        this.preferences = new AppPrefs(this);

        final NavigationView navView = findViewById(R.id.nav_view);
        final Menu navMenu = navView.getMenu();

        final MenuItem mi = navMenu.findItem(R.id.mi_is_enabled);
        if (mi != null && mi.getActionView() != null) {
            final View actionView = mi.getActionView();
            final SwitchCompat lockerSwitch = actionView.findViewById(R.id.locker_enabled);
            // This touch handler stands in for the switch's own toggle. It consumes every event by
            // returning true, so the checked state changes only when updateLockerSwitch runs
            // again.
            lockerSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Acts on release only. isChecked still holds the state from before the tap,
                    // so checked means the locker is on and the user is asking to turn it off.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (lockerSwitch.isChecked()) {
                            final String[] options = {
                                    getString(R.string.text_locker_disable_until_screen_off),
                                    getString(R.string.text_locker_disable_n_minutes, 5),
                                    getString(R.string.text_locker_disable_n_minutes, 30),
                                    getString(R.string.text_locker_disable_1_hour),
                                    getString(R.string.text_locker_disable_1_day),
                                    getString(R.string.text_locker_disable_1_week),
                            };
                            // Holds the chosen row index, shared by the selection listener that
                            // writes it and the OK listener that reads it. It starts at 0, the
                            // until-screen-off row. The array order sets the indexes: 1 is five
                            // minutes, 2 is thirty minutes, 3 is one hour, 4 is one day and 5 is
                            // one week. Reordering the array therefore changes which duration the
                            // OK listener receives.
                            final AtomicInteger choice = new AtomicInteger(0);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(R.string.text_locker_disable_title);
                            final int checkedItem = choice.get();
                            final SelectionClickListener selectionListener = new SelectionClickListener(choice);
                            // Single choice list of disable durations
                            builder.setSingleChoiceItems(options, checkedItem, selectionListener);
                            builder.setNegativeButton(R.string.btn_cancel, null);
                            builder.setPositiveButton(R.string.btn_ok, new SnoozeClickListener(MainActivity.this, choice));
                            builder.create().show();
                        }
                        else {
                            // Turning the locker back on: state 0 reads as enabled in
                            // updateLockerSwitch. Source 1 is stored with it before
                            // persistAndNotify is called.
                            final LockerService.ActivationState state = new LockerService.ActivationState(MainActivity.this);
                            state.activationState = 0L;
                            state.activationSource = 1L;
                            state.persistAndNotify();
                        }
                    }
                    return true;
                }
            });
            // Sets the initial switch state. onResume repeats this each time the activity comes
            // back to the foreground.
            updateLockerSwitch();
        }
        final MenuItem miIntruders = navMenu.findItem(R.id.mi_intruders);
        // The intruders entry is hidden when CameraUtils reports no front camera.
        if (!CameraUtils.isFrontCameraAvailable(this)) {
            miIntruders.setVisible(false);
        }
        final MenuItem miVersion = navMenu.findItem(R.id.mi_version);
        if (miVersion != null && miVersion.getActionView() != null) {
            // If the package lookup fails, this fixed text is kept and shown after the word Build.
            String versionName = "version_not_found";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            TextView v = miVersion.getActionView().findViewById(R.id.version);
            v.setText(String.format("Build %s", versionName));
        }

        // Drawer item clicks go through NavigationListener. navigationView is kept so onResume can
        // toggle the premium group.
        navView.setNavigationItemSelectedListener(new NavigationListener(this));
        this.navigationView = navView;

        final FragmentManager fm = getSupportFragmentManager();
        // Keeps the toolbar icon in step with the back stack: the menu icon at depth 0 and the
        // back arrow otherwise, the same rule the navigation click uses.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final int fragmentsOnStack = getSupportFragmentManager().getBackStackEntryCount();
                toolbar.setNavigationIcon((fragmentsOnStack == 0) ? R.drawable.ic_menu_white_24dp : R.drawable.ic_arrow_back_white_24dp);
            }
        });
        // On Lollipop and later the window draws the system bar backgrounds itself. On older
        // versions the layout's status_bar_background view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        else
            findViewById(R.id.status_bar_background).setVisibility(View.GONE);

        if (savedInstanceState == null) {
            // Any stored value other than INTRUDERS, including the default APPS, opens the apps
            // list. updateRecent is false, so the start-up choice does not rewrite the stored
            // view. With saved state, the fragment manager restores the earlier fragment instead.
            Fragment initFragment = "INTRUDERS".equals(preferences.getString("recentView", "APPS")) ?
                    new IntrudersFragment() : new AppsFragment();
            showFragment(initFragment, false, false);
        }
        // PremiumPromptHost gives the manager's listeners this activity.
        this.startupPrompts = new PremiumPromptManager(this, preferences, new PremiumPromptHost());

        // Any matching broadcast triggers a full reread from preferences; the intent's contents
        // are not used.
        this.lockerChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainActivity.this.updateLockerSwitch();
            }
        };
        this.handler = new Handler();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Relies on startupPrompts having been created in onCreate. Only the held ad reference is
        // cleared here.
        final InterstitialAdHolder adHolder = this.startupPrompts.interstitial;
        if (adHolder.ad != null) {
            adHolder.ad = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered once per resume
        // cycle.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lockerChangeReceiver);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the drawer toggle indicator with the drawer state
        this.drawerToggle.syncState();
        // Sets the icon once for a restored back stack, because the back stack listener fires only
        // on later changes.
        final int fragmentsOnStack = getSupportFragmentManager().getBackStackEntryCount();
        toolbar.setNavigationIcon((fragmentsOnStack == 0) ? R.drawable.ic_menu_white_24dp : R.drawable.ic_arrow_back_white_24dp);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment that implements PermissionResultHandler is refreshed, whatever the
        // request code or result. This includes fragments found only through back stack entries,
        // and it happens before the result goes to super.
        final LinkedList<Fragment> fragments = getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PermissionResultHandler) {
                ((PermissionResultHandler) fragment).refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only with the drawer closed does back reach the
        // fragment stack or finish the activity.
        final boolean isDrawerOpen = drawer.isDrawerOpen(GravityCompat.START);
        if (isDrawerOpen)
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Keeps the context used to launch the premium screen. The other items call showFragment on
     * the enclosing activity.
     */
    public final class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
        public final Context context;

        public NavigationListener(Context context) {
            this.context = context;
        }

        /**
         * Apps and Intruders replace the screen and become the recent view; Settings goes on the
         * back stack; the premium group opens the premium screen. The drawer closes after each.
         */
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Unknown items return false before the drawer closes, so the drawer stays open and
            // the item is not marked selected.
            final int id = item.getItemId();
            if (id == R.id.mi_apps)
                showFragment(new AppsFragment(), false, true);
            else if (id == R.id.mi_intruders)
                showFragment(new IntrudersFragment(), false, true);
            else if (id == R.id.mi_settings)
                showFragment(new SettingsFragment(), true, false);
            else if (item.getGroupId() == R.id.mg_premium)
                AppLockLauncher.launch(context, 1);
            else
                return false;
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
    }

    /**
     * The host the prompt manager hands to its listeners; it gives them this activity.
     */
    public final class PremiumPromptHost implements PremiumPromptManager.PromptHost {
        public final MainActivity activity = MainActivity.this;
    }

    public final HintManager hintManager = new HintManager();

    /**
     * Hints of the screens. An empty Intruders list with selfies off offers to turn them on in
     * Settings, unless another prompt is showing.
     */
    public final class HintManager {
        /**
         * Claims promptShowing before the dialog opens, so the resume pass skips its prompts while
         * this dialog is up. Both the yes listener and the dismiss listener receive the manager.
         */
        public void appHasEmptyIntrudersSection() {
            final PremiumPromptManager prompts = startupPrompts;
            if (prompts.promptShowing)
                return;
            prompts.promptShowing = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(R.string.msg_enable_intruder_selfies);
            builder.setNegativeButton(R.string.btn_no, null);
            builder.setPositiveButton(R.string.btn_yes, new ShowPremiumFragmentListener(prompts));
            builder.setOnDismissListener(new PromptDismissListener(prompts));
            builder.show();
        }
    }

    /**
     * Replaces the container's fragment. With clearBackStack, every current entry is popped and
     * the new fragment is pushed as one entry. The pops are queued before the commit, so they run
     * first. For example, Settings opened from the drawer leaves depth 1 and shows the back arrow.
     * Without clearBackStack, the replacement is not added to the stack, and updateRecent stores
     * APPS or INTRUDERS.
     */
    public final void showFragment(Fragment fragment, boolean clearBackStack, boolean updateRecent) {
        // The tag is the class description. It is also the back stack entry name, which lets
        // getFragments find a stacked fragment by that name.
        final String tag = fragment.getClass().toString();
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (clearBackStack) {
            final int backStackCount = fm.getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++)
                fm.popBackStack();
            transaction.addToBackStack(tag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        } else if (updateRecent)
            preferences.putString("recentView", (fragment instanceof IntrudersFragment) ? "INTRUDERS" : "APPS");
        transaction.commit();
    }

    /**
     * Collects the active fragments, then the fragments named by back stack entries, skipping any
     * already in the list. Entries with no name, or with no fragment under that tag, are skipped.
     */
    public final LinkedList<Fragment> getFragments() {
        final FragmentManager fm = getSupportFragmentManager();
        LinkedList<Fragment> ret = new LinkedList<>();
        final List<Fragment> activeFragments = fm.getFragments();
        for (Fragment f : activeFragments)
            if (!ret.contains(f))
                ret.add(f);
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            String name = fm.getBackStackEntryAt(i)
                    .getName();
            if (name != null) {
                final Fragment f = fm.findFragmentByTag(name);
                if (f != null && !ret.contains(f))
                    ret.add(f);
            }
        }
        return ret;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The purchase query is handed to runWhenConnected. The premium group visibility below
        // uses the subscription state BillingManager reports at this moment.
        final BillingManager manager = BillingManager.getInstance(this);
        manager.runWhenConnected(new PurchasesQuery(manager));

        // The premium menu group is shown only when there is no active subscription.
        this.navigationView.getMenu().setGroupVisible(R.id.mg_premium, !BillingManager.getInstance(this).hasActiveSubscription());
        this.updateLockerSwitch();

        LocalBroadcastManager.getInstance(this).registerReceiver(lockerChangeReceiver, new IntentFilter("com.galsatro.applock.locker_activation_change"));
        // The prompt pass is posted rather than run inline, and it checks RESUMED again when it
        // runs. Nothing is shown if the activity was paused in between.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Lifecycle.State state = getLifecycle().getCurrentState();
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    final PremiumPromptManager prompts = startupPrompts;
                    final long now = System.currentTimeMillis();
                    final Activity promptActivity = prompts.activity;
                    final AppPrefs prefs = prompts.prefs;

                    // The prompts below run in priority order, and promptShowing lets at most one
                    // of them open per pass. The flag is cleared before the dialog opens, so each
                    // batch of new shots is announced only once.
                    if (!prompts.promptShowing && prefs.getBoolean("hasNewShots", false)) {
                        prefs.putBoolean("hasNewShots", false);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(promptActivity);
                        builder.setMessage(R.string.msg_new_intruder_selfies);
                        builder.setNegativeButton(R.string.btn_no, null);
                        final PromptClosedListener closedListener = new PromptClosedListener(prompts);
                        builder.setOnDismissListener(closedListener);
                        builder.setPositiveButton(R.string.btn_yes, new ShowPremiumInfoListener(prompts));
                        builder.show();
                        // Set right after show, within the same pass, so every later check in this
                        // pass sees it.
                        prompts.promptShowing = true;
                    }
                    // Recount intruder selfies at most every five days
                    if (now - prefs.getLong("lastSelfiesCountTimestamp", 0L) > 432000000L) {
                        // 432000000 ms is 5 × 86400000 ms. With no stored timestamp, the
                        // difference is the current time itself, so the first resume counts. The
                        // task runs whatever promptShowing is, and its callback gets the manager
                        // and this pass's time.
                        final SelfieLimitCallback countCallback = new SelfieLimitCallback(prompts, now);
                        new IntruderCountTask(promptActivity, countCallback).execute(new Void[0]);
                    }

                    final Activity activity = prompts.activity;
                    // An active subscription marks premium as bought and resets the reminder time
                    // to 0, so a later lapse prompts at once. Without one, a past buyer is asked
                    // once the stored reminder time has passed. The value -1 stops the prompt
                    // until an active subscription resets it to 0.
                    if (!prompts.promptShowing) {
                        final BillingManager premiumBilling = BillingManager.getInstance(activity);
                        if (premiumBilling.hasActiveSubscription()) {
                            prefs.putBoolean("premiumBought", true);
                            prefs.putLong("premiumExpiredDialogTimestamp", 0L);
                        } else if (!premiumBilling.hasActiveSubscription() && prefs.getBoolean("premiumBought", false)) {
                            final long remindTime = prefs.getLong("premiumExpiredDialogTimestamp", 0L);
                            if (remindTime != -1L && now > remindTime) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(R.string.text_premium_expired_confirmation);
                                builder.setPositiveButton(R.string.btn_yes, new ExpiredPromptOpenListener(prompts, prefs, now, activity));
                                builder.setNegativeButton(R.string.btn_no, new ExpiredPromptDismissListener(prompts, prefs));
                                final ExpiredPromptSnoozeListener snoozeListener = new ExpiredPromptSnoozeListener(prompts, prefs, now);
                                builder.setNeutralButton(R.string.btn_remind, snoozeListener);
                                builder.setOnDismissListener(new PremiumDismissListener(prompts));
                                builder.show();
                                prompts.promptShowing = true;
                            }
                        }
                    }

                    final BillingManager billing = BillingManager.getInstance(activity);
                    if (!prompts.promptShowing) {
                        // This offer needs a connected network and no active subscription. The
                        // config must be enabled, name a promo id, have non-negative hours and
                        // repeat interval, and a positive show limit. The offer is then due when
                        // fewer shows than the limit have happened, nextTimeToShow has passed, and
                        // now falls inside the window. Example: begin 24 and end 72 with install
                        // time T gives a window from T + 86400000 to T + 259200000 ms.
                        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && !billing.hasActiveSubscription()) {
                            final boolean offerEnabled = prompts.timing.config.enabled;
                            final long endHour = prompts.timing.config.lifeHoursEnd;
                            final long maxShows = prompts.timing.config.maxRepeats;
                            final long startHour = prompts.timing.config.lifeHoursBegin;
                            boolean offerDue = false;
                            if (offerEnabled && !TextUtils.isEmpty(prompts.timing.config.promoId) && startHour >= 0L
                                    && endHour >= 0L && maxShows > 0L && prompts.timing.config.repeatHours >= 0L) {
                                if (prompts.timing.state.shownCount < maxShows) {
                                    final long currentTime = System.currentTimeMillis();
                                    if (currentTime >= prompts.timing.state.nextTimeToShow) {
                                        // The offer window is given in hours since installation
                                        final long installTime = FeedbackMailer.getInstallTime(prompts.timing.context);
                                        offerDue = currentTime >= startHour * 3600000L + installTime
                                                && currentTime <= endHour * 3600000L + installTime;
                                    }
                                }
                            }
                            if (offerDue) {
                                final long offerTime = System.currentTimeMillis();
                                // The flag is claimed now because the SKU result comes back
                                // through skuCallback and may arrive after this pass has ended.
                                prompts.promptShowing = true;
                                final String[] skus = TutorialPremium.SUBSCRIPTION_SKUS;
                                final SkuLoadCallback skuCallback = new SkuLoadCallback(prompts, offerTime, activity);
                                // When billing is unavailable, the callback's error path is called
                                // directly with the not-available message instead of running a
                                // query.
                                if (billing.billingUnavailable) {
                                    skuCallback.onSkuDetailsError(activity.getString(R.string.error_iap_not_available));
                                } else {
                                    billing.runWhenConnected(new MultiSkuQuery(billing, skus, activity, skuCallback));
                                }
                            }
                        }
                    }

                    if (!prompts.promptShowing) {
                        // Resolves the Application from the ad holder's activity. The type checks
                        // cover Activity, Service and Application, with the application context as
                        // a fallback. An ad is considered only when this app's Application
                        // subclass reports initialized and no load request is pending.
                        final InterstitialAdHolder adHolder = prompts.interstitial;
                        final Activity adActivity = adHolder.activity;
                        android.app.Application application;
                        if (adActivity instanceof Activity) {
                            application = adActivity.getApplication();
                        } else if ((Object) adActivity instanceof Service) {
                            application = ((Service) (Object) adActivity).getApplication();
                        } else if ((Object) adActivity instanceof android.app.Application) {
                            application = (android.app.Application) (Object) adActivity;
                        } else {
                            application = null;
                        }
                        if (application == null) {
                            final Context applicationContext = adActivity.getApplicationContext();
                            if (applicationContext instanceof android.app.Application) {
                                application = (android.app.Application) applicationContext;
                            }
                        }
                        final Application lockApplication = application instanceof Application ? (Application) application : null;
                        if ((lockApplication != null && lockApplication.initialized) && adHolder.loadRequest == null) {
                            boolean adDue = false;
                            if (!BillingManager.getInstance(adActivity).hasActiveSubscription()) {
                                // If enabled cannot be read, adsEnabled stays false. If enabled
                                // was read but lifeMinutesBegin is missing, both times fall back
                                // to 0 and adsEnabled keeps the value read. A missing
                                // repeatMinutes alone becomes 0.
                                RemoteConfigs.fetchIfNeeded();
                                boolean adsEnabled = false;
                                long beginMinutes;
                                long repeatMinutes;
                                try {
                                    final JSONObject adConfig = new JSONObject(RemoteConfigs.getString("interstitialAd_config"));
                                    adsEnabled = adConfig.getBoolean("enabled");
                                    beginMinutes = adConfig.getLong("lifeMinutesBegin");
                                    try {
                                        repeatMinutes = adConfig.getLong("repeatMinutes");
                                    } catch (JSONException e) {
                                        repeatMinutes = 0L;
                                    }
                                } catch (JSONException e) {
                                    beginMinutes = 0L;
                                    repeatMinutes = 0L;
                                }
                                if (adsEnabled && beginMinutes >= 0L && repeatMinutes >= 0L) {
                                    final long currentTime = System.currentTimeMillis();
                                    // Example with begin 60 and repeat 30: the first ad is due
                                    // once now passes the install time plus 3600000 ms. After a
                                    // show stored at S, the next ad is due after S + 1800000 ms.
                                    final long lastShowTime = adHolder.settings.getLong("interstitialShowTime", 0L);
                                    // First ad after a delay since installation, later ones after the repeat interval
                                    adDue = lastShowTime == 0L && currentTime > beginMinutes * 60000L + FeedbackMailer.getInstallTime(adActivity)
                                            || lastShowTime != 0L && currentTime > repeatMinutes * 60000L + lastShowTime;
                                }
                            }
                            // promptShowing stays true while an ad loads, so no other prompt from
                            // this manager competes with it.
                            if (adDue) {
                                // The holder's owner is cast to PromptCallbackAdapter to reach the
                                // manager whose flag is set next.
                                final PromptCallbackAdapter adListener = (PromptCallbackAdapter) adHolder.owner;
                                final PremiumPromptManager owner = adListener.owner;
                                owner.promptShowing = true;
                                // A loaded ad is shown only while the activity is still resumed;
                                // recordShown and the show callback are set first. Otherwise the
                                // flag is released. Without an ad, a load starts, and the non-null
                                // loadRequest keeps later passes from starting a second load.
                                if (adHolder.ad != null) {
                                    if (MainActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                        PremiumPromptManager.recordShown(adListener.owner, true);
                                        adHolder.ad.setFullScreenContentCallback(new InterstitialShowCallback(adHolder));
                                        adHolder.ad.show(adActivity);
                                    } else {
                                        adListener.owner.promptShowing = false;
                                    }
                                } else {
                                    final AdRequest.Builder requestBuilder = new AdRequest.Builder();
                                    InterstitialAd.load(adActivity, "ca-app-pub-0000000000000000/0000000000", adHolder.loadRequest = requestBuilder.build(),
                                            new InterstitialLoadCallback(adHolder));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();

        // When LaunchGuard blocks, both the lock redirect and the analytics below are skipped.
        if (LaunchGuard.isBlocked(this))
            return;

        boolean active;
        // Read under the LockerService class lock. While this app has not been unlocked since it
        // was last left, LockActivity is opened instead of the analytics path.
        synchronized (LockerService.class) {
            active = LockerService.lastPackageName != null;
        }
        if (!active) {
            final Intent intent = new Intent(this, LockActivity.class);
            // The no-animation flag keeps a transition from showing as the lock screen replaces
            // this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // The tracker is reached through a reference object, so both the holder and its target
            // are checked. The day-retention log runs even when no tracker is present.
            final AnalyticsTracker tracker = AnalyticsTracker.instance == null
                    ? null : AnalyticsTracker.instance.get();
            if (tracker != null)
                tracker.logTypedEvent(2, null, null, null);

            AnalyticsTracker.logDayRetention(preferences);
        }
    }

}
