/*
 * Runs a foreground service that watches which app is in front and opens the lock screen when a
 * locked package, a listed uninstaller activity or a new install needs attention. onCreate wires a
 * ForegroundAppPoller to ForegroundListener, which decides on each foreground change whether to
 * launch LockActivity. Screen, package-install and local activation broadcasts feed in: screen
 * events update screenUnlocked and trigger a fresh poll, installs may propose locking, and
 * activation changes rebuild the ongoing notification. ActivationState keeps the temporary
 * deactivation in AppPrefs and schedules the WorkManager job that ends a timed deactivation. The
 * nullable fields are filled in onCreate, and onDestroy and the receivers dereference them with
 * !!.
 */
package com.galsatro.applock.service

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.galsatro.applock.R
import com.galsatro.applock.ui.activities.DialogActivity
import com.galsatro.applock.ui.activities.LockActivity
import com.galsatro.applock.ui.activities.MainActivity
import app.intruder.DialogWindowConfigurer
import app.intruder.CameraUtils
import app.intruder.LockoutManager
import app.lock.AppPrefs
import app.lock.LockModeHelper
import app.lock.LockedAppsStore
import app.lock.ExemptPackages
import app.lock.util.PermissionUtils
import java.io.Serializable
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class LockerService : Service() {
    companion object {
        @JvmField
        var notificationChannel: NotificationChannel? = null

        @JvmField
        var lastPackageName: String? = null

        /**
         * Uses the application context for the intent, and startForegroundService, so the service
         * must call startForeground soon after it starts, which onCreate and onStartCommand do.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context.applicationContext, LockerService::class.java)
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Acts only when the lock state flips, so repeated screen-on broadcasts do not poll again.
         * When the screen locks while the locker is off until screen off (-1), the state goes back
         * to 0 and is persisted, which broadcasts the change and cancels pending enable work.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun updateLockState(service: LockerService, isScreenUnlocked: Boolean) {
            if (isScreenUnlocked != service.screenUnlocked) {
                service.screenUnlocked = isScreenUnlocked
                service.foregroundAppPoller!!.schedulePoll(0)

                val activationState = ActivationState(service)
                if (!service.screenUnlocked && activationState.activationState == -1L) {
                    activationState.activationState = 0
                    activationState.activationSource = 1
                    activationState.persistAndNotify()
                }
            }
        }
    }

    @JvmField var lockedAppsStore: LockedAppsStore? = null
    var screenReceiver: BroadcastReceiver? = null
    var packageReceiver: BroadcastReceiver? = null
    var activationReceiver: BroadcastReceiver? = null
    var unlockAttemptHandler: UnlockAttemptHandler? = null
    var foregroundAppPoller: ForegroundAppPoller? = null
    @JvmField var lockoutManager: LockoutManager? = null
    @JvmField var intruderCamera: CameraUtils? = null
    var settings: AppPrefs? = null

    /**
     * True only when the screen is on and the keyguard is not locking the device; a lit screen
     * showing the keyguard counts as false.
     */
    @JvmField var screenUnlocked: Boolean = true

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // Goes first so the foreground requirement of startForegroundService is met before slower
        // setup; the same ID is reused in notify and onStartCommand, so those calls replace this
        // notification instead of adding one.
        startForeground(48879, buildNotification())

        settings = AppPrefs(this)
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        screenUnlocked =
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                pm.isScreenOn
            else
                pm.isInteractive
        // The keyguard check runs only for a lit screen, so a dark screen stays false regardless
        // of the keyguard.
        if (screenUnlocked) {
            val km = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            screenUnlocked =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    !km.isDeviceLocked
                else
                    !km.inKeyguardRestrictedInputMode()
        }

        lockedAppsStore = LockedAppsStore(true, this)
        // Handler() binds to the looper of the calling thread, here the main thread of onCreate,
        // so polls are posted there.
        foregroundAppPoller = ForegroundAppPoller(this, Handler(), foregroundListener)
        lockedAppsStore!!.addListener(object : LockedAppsStore.LockListener {
            override fun onChanged() {
                // Any change to the locked set re-polls at once, so a newly locked app already in
                // front is caught.
                foregroundAppPoller!!.schedulePoll(0)
            }
        })
        // The store loaded before the listener was added, so the first poll is scheduled here.
        foregroundAppPoller!!.schedulePoll(0)

        screenReceiver = object : BroadcastReceiver() {
            @Suppress("DEPRECATION")
            override fun onReceive(context: Context, intent: Intent) {
                // SCREEN_ON and USER_PRESENT both re-derive the state because the screen can turn
                // on while still locked; only USER_PRESENT or a non-keyguard device then reports
                // unlocked.
                if (Intent.ACTION_SCREEN_ON == intent.action || Intent.ACTION_USER_PRESENT == intent.action) {
                    val ctx: Context = this@LockerService
                    val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
                    var isScreenUnlocked =
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
                            pm.isScreenOn
                        else
                            pm.isInteractive
                    if (isScreenUnlocked) {
                        val km = ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                        isScreenUnlocked =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                                !km.isDeviceLocked
                            else
                                !km.inKeyguardRestrictedInputMode()
                    }

                    updateLockState(this@LockerService, isScreenUnlocked)
                }
                if (Intent.ACTION_SCREEN_OFF == intent.action) {
                    updateLockState(this@LockerService, false)
                }
            }
        }
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_USER_PRESENT)
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenReceiver, screenFilter)

        packageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Exits unless the preference is on, the broadcast is a fresh install rather than
                // an update, it carries data and the package is not locked yet.
                if (!settings!!.getBoolean("proposeLockNewApps", true))
                    return

                if (Intent.ACTION_PACKAGE_ADDED != intent.action)
                    return
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                    return

                val data = intent.data ?: return
                // With the "package" data scheme the intent data looks like
                // "package:com.example.app", so the scheme-specific part is the bare package name.
                val packageId = data.schemeSpecificPart
                if (lockedAppsStore!!.isLocked(packageId))
                    return

                // The overlay dialog is used only above Android P and with overlay permission;
                // otherwise DialogActivity is started as a new task, which a service needs for
                // startActivity.
                val overlayDialogSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                if (!overlayDialogSupported || !PermissionUtils.canDrawOverlays(this@LockerService)) {
                    val launchApp = Intent(this@LockerService, DialogActivity::class.java)
                    launchApp.putExtra(
                        "mode",
                        DialogActivity.DialogMode.LOCK_PROPOSAL
                    )
                    // The cast selects the Serializable overload of putExtra for the package name.
                    launchApp.putExtra("data", packageId as Serializable)
                    launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(launchApp)
                } else {
                    DialogActivity.createDialog(
                        this@LockerService, DialogActivity.DialogMode.LOCK_PROPOSAL, packageId, DialogWindowConfigurer()
                    )?.show()
                }
            }
        }
        val packageFilter = IntentFilter()
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        packageFilter.addDataScheme("package")
        registerReceiver(packageReceiver, packageFilter)

        activationReceiver = object : BroadcastReceiver() {
            // Rebuilds the notification under the foreground ID so its title follows the new
            // activation state.
            override fun onReceive(context: Context?, intent: Intent?) {
                val nm =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                nm?.notify(48879, buildNotification())
            }
        }
        LocalBroadcastManager
            .getInstance(this)
            .registerReceiver(
                activationReceiver!!,
                IntentFilter("com.galsatro.applock.locker_activation_change")
            )

        // Re-arms or cancels the enable job from the stored state at each service start.
        val activationState = ActivationState(this)
        activationState.scheduleEnableWork()

        lockoutManager = LockoutManager(this)
        intruderCamera = CameraUtils(this)

        unlockAttemptHandler = UnlockAttemptHandler(this, LockerHostImpl(this))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(48879, buildNotification())
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Drops queued polls first so no callback runs against a service whose receivers and store
        // are being released.
        foregroundAppPoller!!.handler.removeCallbacksAndMessages(null)
        lockedAppsStore!!.unregister()
        unlockAttemptHandler!!.unregister()
        intruderCamera!!.close()
        lockoutManager!!.cancel()
        unregisterReceiver(screenReceiver)
        unregisterReceiver(packageReceiver)
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(activationReceiver!!)

        super.onDestroy()
    }

    private val foregroundListener = ForegroundListener()

    /** Receives the poller's foreground changes; the poller reads the service through it. */
    inner class ForegroundListener : ForegroundAppPoller.PollerCallback {
        @JvmField val service: LockerService = this@LockerService

        // A null component gives a null packageId, which then matches neither this package nor,
        // through isLocked, presumably any locked entry; uninstaller activities match only if the
        // preference, default true, is on.
        override fun onForegroundChanged(component: ComponentName?) {
            val packageId = component?.packageName

            // Counting this app's own package as lockable keeps lastPackageName from being cleared
            // when this app comes forward, while the check further down still stops it from
            // locking itself.
            val shouldLockPackage = packageName == packageId || (
                    lockedAppsStore!!.isLocked(packageId) || (
                            component != null &&
                                    ExemptPackages.uninstallerActivities.contains(component) &&
                                    settings!!.getBoolean("preventUninstallApps", true))
                    )

            // The class-level lock is the same one buildNotification uses and serialises access to
            // the shared companion lastPackageName.
            synchronized(LockerService::class.java) {
                if (!shouldLockPackage) {
                    lastPackageName = null
                    return
                }

                // Prevent duplicate processing
                if (lastPackageName != null && lastPackageName == packageId) {
                    return
                } else if (lastPackageName != null) {
                    lastPackageName = packageId
                    return
                }
                lastPackageName = null

                // Don't lock itself
                if (packageName == packageId) {
                    return
                }

                val state = ActivationState(this@LockerService)
                val activationState = state.activationState
                // Skips locking while the locker is off: either a future end timestamp or -1 for
                // off until screen off. A past timestamp counts as active again.
                if ((activationState > 0 && activationState > System.currentTimeMillis()) ||
                    activationState == -1L
                ) {
                    return
                }

                // Without a configured lock method nothing is shown. The flags open LockActivity
                // as a fresh task that leaves no history entry and plays no animation.
                if (LockModeHelper.hasLockSetup(this@LockerService)) {
                    val launchApp = Intent(this@LockerService, LockActivity::class.java)
                    launchApp.putExtra("lockPackageId", packageId)
                    launchApp.putExtra("lockClassName", component?.className)
                    launchApp.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_NO_ANIMATION or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    this@LockerService.startActivity(launchApp)
                }
            }
        }
    }

    /** Host handed to UnlockAttemptHandler, through which it reaches this service. */
    class LockerHostImpl(@JvmField val service: LockerService) : UnlockAttemptHandler.LockerHost

    /** Re-enables the locker, as EnableLockerWork does at the end of a timed deactivation. */
    class Enabler {
        /**
         * Persisting state 0 removes the stored key, broadcasts so the notification title resets,
         * and lets scheduleEnableWork cancel the job because no timed deactivation remains.
         */
        fun enable(context: Context) {
            val state = ActivationState(context)
            state.activationState = 0
            state.activationSource = 1
            state.persistAndNotify()
        }
    }

    /**
     * Snapshot of the stored deactivation: 0 means the locker is active, -1 means off until the
     * screen turns off, and a positive value is the epoch millisecond at which a timed
     * deactivation ends. Only source 1 is stored; any other source is removed and reads back as 0.
     * Changes stay in memory until persistAndNotify is called.
     */
    class ActivationState(val context: Context) {
        val settings: AppPrefs = AppPrefs(context)
        @JvmField var activationState: Long = settings.getLong("lockerActivationState", 0)
        @JvmField var activationSource: Long = settings.getLong("lockerActivationSource", 0)

        /**
         * Works only in memory; the caller must persist. "-1" switches to off until screen off
         * unless an active deactivation from source 0 exists. A positive value such as "60000"
         * sets the end to now plus 60000 ms through activate. A null or unparsable value is caught
         * and changes nothing.
         */
        fun applyUnlockDelay() {
            val delay = settings.getString("unlockPromptDelay", "0")
            try {
                val time = delay!!.toLong()
                if (time == -1L) {
                    if (!isLockActive() || activationSource != 0L) {
                        activationSource = 1L
                        activationState = -1L
                    }
                } else if (time > 0) {
                    activate(time, 1)
                }
            } catch (nfe: Exception) {
                // Ignore
            }
        }

        fun activate(time: Long, source: Long) {
            // A source 1 request cannot override an active deactivation of source 0; for example,
            // a 60000 ms unlock delay leaves an active source 0 deactivation untouched.
            if (isLockActive() && activationSource == 0L && source == 1L)
                return

            activationSource = source
            activationState = time + System.currentTimeMillis()
        }

        fun isLockActive(): Boolean = isTimedLock || activationState == -1L

        val isTimedLock: Boolean
            get() {
                // The positive check matters because -1 and 0 are never above the current time
                // anyway, so both count as not timed.
                return activationState > 0 && activationState > System.currentTimeMillis()
            }

        /**
         * The broadcast reaches the service's activationReceiver, which refreshes the
         * notification, and scheduling runs last so the job matches the state just written.
         */
        fun persistAndNotify() {
            @Suppress("KotlinConstantConditions")
            if (activationSource == 1L)
                settings.putLong("lockerActivationSource", activationSource)
            else
                settings.remove("lockerActivationSource")

            @Suppress("IfThenToElvis")
            if (activationState == 0L)
                settings.remove("lockerActivationState")
            else
                settings.putLong("lockerActivationState", activationState)

            val intent = Intent("com.galsatro.applock.locker_activation_change")
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent)
            scheduleEnableWork()
        }

        // Schedules the re-enabling of the locker while a timed deactivation is running
        fun scheduleEnableWork() {
            // The initial delay is the time left, so an end 10 minutes away becomes 600000 ms;
            // pruneWork only clears records of finished work.
            if (isTimedLock) {

                val mgr = WorkManager.getInstance(context)
                mgr.pruneWork()

                val work = OneTimeWorkRequest
                    .Builder(EnableLockerWork::class.java)
                    .setInitialDelay(activationState - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    .build()

                // Unique work under the name cancelled below, so a newer snooze replaces the older one.
                mgr.enqueueUniqueWork("AppLockEnableLocker", ExistingWorkPolicy.REPLACE, work)
            } else {
                val mgr = WorkManager.getInstance(context)
                mgr.pruneWork()
                mgr.cancelUniqueWork("AppLockEnableLocker")
            }
        }
    }

    /**
     * Reads the activation state straight from preferences rather than from the in-memory fields,
     * so the title reflects what was last persisted.
     */
    fun buildNotification(): Notification {
        val lockerMain = Intent(this, MainActivity::class.java)
        lockerMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val lockerStatusIntent = PendingIntent.getActivity(
            this,
            0,
            lockerMain,
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        )

        val lockerTitle: String
        run {
            val defaultTitle = getString(R.string.locker_notif_title_enabled)
            val prefs = AppPrefs(this)

            val activationState = prefs.getLong("lockerActivationState", 0)
            @Suppress("KotlinConstantConditions")
            val isTimedLock = (activationState > 0) && (activationState > System.currentTimeMillis())
            @Suppress("KotlinConstantConditions")
            val isActive = isTimedLock || (activationState == -1L)

            // The title names the end time alone when the deactivation ends today, and date plus
            // time when it ends on a later day, both in the short locale format.
            if (!isActive) {
                lockerTitle = defaultTitle
            } else if (activationState == -1L) {
                lockerTitle = getString(R.string.text_locker_disabled_until_screen_off)
            } else if (isTimedLock) {
                val now = System.currentTimeMillis()
                val today = Date(now)
                lockerTitle = getString(
                    R.string.text_locker_disabled_until, Date(
                        if (activationState > 0) activationState else 0L
                    ).let {
                        val todayDate = DateFormat.getDateInstance(DateFormat.SHORT).format(today)
                        val endDate = DateFormat.getDateInstance(DateFormat.SHORT).format(it)

                        if (todayDate == endDate)
                            DateFormat.getTimeInstance(DateFormat.SHORT).format(it)
                        else
                            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
                                it
                            )
                    }
                )
            } else {
                lockerTitle = defaultTitle
            }
        }

        val channelId: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is built once per process and cached in the companion; below Android
                // O channels do not exist and the empty ID is not used.
                synchronized(LockerService::class.java) {
                    if (notificationChannel == null) {
                        val nm =
                            getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                        val channelName = getString(R.string.app_name)
                        notificationChannel = NotificationChannel(
                            "cidAppLock",
                            channelName,
                            NotificationManager.IMPORTANCE_LOW
                        )
                        notificationChannel!!.setShowBadge(false)
                        // Secret visibility on both the channel and the builder keeps the locker
                        // status off the lock screen.
                        notificationChannel!!.setLockscreenVisibility(
                            Notification.VISIBILITY_SECRET
                        )

                        nm?.createNotificationChannel(notificationChannel!!)
                    }
                    notificationChannel!!.id
                }
            } else {
                ""
            }

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setContentTitle(lockerTitle)
        builder.setOngoing(true)
        builder.setContentText(getString(R.string.locker_notif_content))
        builder.setSmallIcon(R.drawable.ic_lock_outline_white_24dp)
        builder.setContentIntent(lockerStatusIntent)
        // Minimum priority keeps the notification unobtrusive on versions before channels, where
        // the channel's low importance does not apply.
        builder.setPriority(NotificationCompat.PRIORITY_MIN)
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android S and later, foreground notifications may be delayed by a few seconds;
            // this asks for immediate display.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_SERVICE)
        }

        return builder.build()
    }
}
