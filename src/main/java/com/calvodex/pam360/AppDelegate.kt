/*
 * Sets up the process at launch and guards the app when it returns from the background. onCreate
 * installs the crash handler, loads and starts the tracking modules and empties the network log.
 * After the Hilt base class injects the fields, it creates the notification channels, applies the
 * stored night mode and registers listeners. Activity callbacks record the last resumed and paused
 * screens, and set pendingRevalidation when the resumed screen is stopped; the process-level
 * onPause stores a pause timestamp. The process-level onResume uses those values to decide whether
 * to route the user through LoginActivity, then clears them for the next cycle.
 */
package com.calvodex.pam360

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import appticscontext.AppContextProvider
import appticscore.ZennonixModule
import app.zennonix.task.ZennonixState
import app.zennonix.task.ZennonixUtils
import appticsfeedback.AppRatingHelper
import appticsfeedback.FeedbackLogStore
import appticsloader.ZennonixTracking
import appticsservices.FeedbackServices
import base.BaseActivity
import com.google.android.gms.oss.licenses.OssLicensesActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.calvodex.pam360.util.UIMode
import com.calvodex.pam360.preferences.GeneralSettingsPreference
import com.calvodex.pam360.preferences.PassphrasePreferences
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.preferences.UserRolePreferences
import com.calvodex.pam360.ui.exception.ExceptionActivity
import com.calvodex.pam360.ui.login.LoginActivity
import com.calvodex.pam360.ui.shortcut.ShortcutActivity
import com.zoho.apptics.rateus.AppticsInAppRatings
import com.zoho.authentication.activities.AuthenticationActivity
import component.ApplicationComponent
import crash.AppUncaughtExceptionHandler
import dagger.hilt.android.HiltAndroidApp
import db.DebugLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient as ApiClient
import provider.ApplicationProvider
import app.branding.ServerApiHelper
import app.network2.RetrofitServiceFactory as ServiceHelper
import whatsnew.ShortcutHelper
import util.PamNotificationManager
import app.util2.uiModeToValue
import java.io.PrintWriter
import javax.inject.Inject

@HiltAndroidApp
class AppDelegate : Hilt_AppDelegate(), Application.ActivityLifecycleCallbacks, ApplicationComponent,
    DefaultLifecycleObserver, ApplicationProvider {
    /**
     * Last activity reported by onActivityResumed; onResume starts LoginActivity from it, and
     * onActivityStopped compares against its class name.
     */
    private var resumedActivity: Activity? = null
    /**
     * Last activity reported by onActivityPaused; onResume checks it to spot a return from
     * AuthenticationActivity.
     */
    private var pausedActivity: Activity? = null
    /**
     * True once the resumed activity has been stopped, meaning the app really left the foreground;
     * the timeout branches in onResume fire only while it is set.
     */
    private var pendingRevalidation: Boolean = false

    @Inject
    lateinit var passphrasePreferences: PassphrasePreferences

    @Inject
    lateinit var settingsPreferences: SettingsPreferences

    @Inject
    lateinit var serverApiHelper: ServerApiHelper

    @Inject
    lateinit var serviceHelper: ServiceHelper

    @Inject
    lateinit var okHttpClient: ApiClient

    @Inject
    lateinit var secureOkHttpClient: ApiClient

    @Inject
    lateinit var pamNotificationManager: PamNotificationManager

    @Inject
    lateinit var generalSettingsPreference: GeneralSettingsPreference

    @Inject
    lateinit var userRolePreferences: UserRolePreferences

    @Inject
    lateinit var shortcutHelper: ShortcutHelper

    override fun onCreate() {
        // Uncaught exceptions go to the app's handler, which falls back to the default one
        val defaultUncaughtExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler() as Thread.UncaughtExceptionHandler
        // Only the thread running onCreate, the main thread, gets this handler; the previous
        // default handler is passed in so it can still be reached.
        Thread.currentThread().uncaughtExceptionHandler =
            AppUncaughtExceptionHandler(this, defaultUncaughtExceptionHandler)
        ZennonixTracking.isEnabled = true
        AppContextProvider.appContext = this
        // Load the implementation class of every Zennonix module
        for (module in ZennonixModule.values()) {
            module.run {
                when (this) {
                    ZennonixModule.ANALYTICS -> ZennonixTracking.loadModule("com.zoho.apptics.analytics.AnalyticsModuleImpl")
                    ZennonixModule.CRASH -> ZennonixTracking.loadModule("com.zoho.apptics.crash.ZennonixCrashTracker")
                    ZennonixModule.FEEDBACK -> ZennonixTracking.loadModule("com.zoho.apptics.feedback.ZennonixFeedbackModuleImpl")
                    ZennonixModule.BUGPROOF -> ZennonixTracking.loadModule("com.zoho.apptics.feedback.screenRecord.QuartzModuleImpl")
                    ZennonixModule.APPUPDATES -> ZennonixTracking.loadModule("com.zoho.apptics.appupdates.AppUpdateModuleImpl")
                    ZennonixModule.APPRATINGS -> ZennonixTracking.loadModule("com.zoho.apptics.rateus.AppticsInAppRatings")
                    ZennonixModule.REMOTECONFIG -> ZennonixTracking.loadModule("com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl")
                    ZennonixModule.CROSSPROMOTION -> ZennonixTracking.loadModule("com.zoho.apptics.crosspromotion.ZennonixCrossPromotion")
                    ZennonixModule.LOGGER -> ZennonixTracking.loadModule("com.zoho.apptics.logger.ZennonixLoggerModuleImpl")
                    ZennonixModule.PNS -> ZennonixTracking.loadModule("com.zoho.apptics.pns.ZennonixPushNotification")
                }
            }
        }
        if (ZennonixTracking.isEnabled) {
            // The stored data center name decides whether modules can start synchronously here.
            val baseDCKey = AppContextProvider.getPreferences().getString("base_dc", null)
            // Modules start right away only while the stored data center is still the current one
            if (baseDCKey != null && baseDCKey == ZennonixUtils.currentDataCenter().dcName()) {
                ZennonixState.modules.forEach { it.initialize() }
            } else {
                // Dispatchers.Main posts the coroutine to the main looper, so initialization runs
                // only after onCreate has returned.
                CoroutineScope(Dispatchers.Main).launch {
                    ZennonixState.modules.forEach { it.initialize() }
                }
            }
        } else ZennonixState.modules.forEach { it.initialize() }
        ZennonixState.theme = R.style.ZennonixCustomTheme
        AppticsInAppRatings.B = true
        if (AppRatingHelper.isEnabled) {
            AppRatingHelper.enable(true)
            FeedbackServices.feedbackSession.start()
        }
        // Every launch starts with an empty network log
        openFileOutput("network_logs", MODE_PRIVATE).use {
            PrintWriter(it).run {
                flush()
                close()
            }
        }
        val filePath = getFileStreamPath("network_logs")
        // Right after truncation the file exists with length 0, so normally the first branch
        // attaches it; the 1,000,000-byte cap only matters if the file is larger at this point.
        if (filePath.exists() && filePath.length() < 1000000L) {
            FeedbackLogStore.logFile = filePath
            if (DebugLogger.isDebugEnabled()) {
                Log.d("Zennonix Debug", "ZennonixFeedback - Log file has been added.", null)
            }
        } else if (DebugLogger.isDebugEnabled()) {
            Log.d("Zennonix Debug", "ZennonixFeedback - Log limit has been exceeded.", null)
        }

        // Hilt performs field injection inside this call, so none of the @Inject fields may be
        // touched above this line.
        super<Hilt_AppDelegate>.onCreate()
        // Process-level events reach this class's onPause and onResume; the general settings
        // object gets the same lifecycle events.
        ProcessLifecycleOwner.get().lifecycle.run {
            addObserver(this@AppDelegate)
            addObserver(generalSettingsPreference)
        }

        // Three channels with fixed ids are created on every launch; re-creating an existing id
        // only refreshes its name and description, so repeated launches are harmless.
        pamNotificationManager.run {
            val resourceChannelName =
                context.getString(R.string.notification_manager_resource_downloader_channel_name)
            val resourceChannelDescription =
                context.getString(R.string.notification_manager_resource_downloader_channel_description)
            val resourceChannel = NotificationChannel(
                "resource_download_notification_channel",
                resourceChannelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            resourceChannel.description = resourceChannelDescription
            notificationManager.createNotificationChannel(resourceChannel)

            val personalAccountsChannelName =
                context.getString(R.string.notification_manager_personal_accounts_downloader_channel_name)
            val personalAccountsChannelDescription =
                context.getString(R.string.notification_manager_personal_accounts_downloader_channel_description)
            val personalAccountsChannel = NotificationChannel(
                "personal_accounts_download_notification_channel",
                personalAccountsChannelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            personalAccountsChannel.description = personalAccountsChannelDescription
            notificationManager.createNotificationChannel(personalAccountsChannel)

            val accessRequestChannelName =
                context.getString(R.string.notification_manager_access_request_channel_name)
            val accessRequestChannelDescription =
                context.getString(R.string.notification_manager_access_request_channel_description)
            val accessRequestChannel = NotificationChannel(
                "access_request_notification_channel",
                accessRequestChannelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            accessRequestChannel.description = accessRequestChannelDescription
            notificationManager.createNotificationChannel(accessRequestChannel)
        }

        // A stored -1 means follow the system setting; any other value is used as an index into
        // UIMode.entries, so it must lie between 0 and entries.size - 1 or the lookup throws.
        if (settingsPreferences.uiMode == -1) {
            AppCompatDelegate.setDefaultNightMode(UIMode.SYSTEM.uiModeToValue())
        } else {
            AppCompatDelegate.setDefaultNightMode(UIMode.entries[settingsPreferences.uiMode].uiModeToValue())
        }
        // From here on the activity callbacks below keep resumedActivity, pausedActivity and
        // pendingRevalidation up to date.
        this.registerActivityLifecycleCallbacks(this)
        settingsPreferences.registerSettingsPreferenceChangeListener()
        userRolePreferences.registerUserRolePreferenceChangeListener()
        // observeForever has no lifecycle owner, so shortcuts are rebuilt on every access-control
        // change for as long as the process lives.
        userRolePreferences.observableAccessControl.observeForever {
            shortcutHelper.addShortCuts()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // elapsedRealtime is monotonic and keeps counting while the device sleeps, so the elapsed
        // time in onResume cannot be skewed by changes to the wall clock.
        passphrasePreferences.pauseTime = SystemClock.elapsedRealtime()
    }

    // On return from background, ask for re-authentication or the passphrase again when the timeouts have passed
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Returning from the system authentication screen is handled separately at the end of this
        // method.
        if (pausedActivity !is AuthenticationActivity) {
            val activity = resumedActivity
            // The condition reads as (BaseActivity that is neither LoginActivity nor
            // ExceptionActivity) or (class simple name null or blank); a null resumedActivity also
            // yields a null name, so that case enters this block too.
            if (activity is BaseActivity && activity !is LoginActivity && activity !is ExceptionActivity ||
                activity?.javaClass?.simpleName.isNullOrBlank()
            ) {
                // Example: paused at 10,000 ms and resumed at 400,000 ms gives 390,000 ms; with a
                // keep-alive time of 300,000 ms the full re-authentication below is chosen.
                val elapsedTime = SystemClock.elapsedRealtime() - passphrasePreferences.pauseTime
                val keepAliveTime = settingsPreferences.keepAliveTime.timeInMillis
                val skipPassphraseTime = settingsPreferences.skipPassphraseTime.timeInMillis
                // Keep-alive is tested before the passphrase timeout, so when both have passed the
                // full re-authentication wins; a pauseTime of 0 means the timer was already used
                // up.
                if (elapsedTime > keepAliveTime && passphrasePreferences.pauseTime != 0L &&
                    pendingRevalidation
                ) {
                    // Zeroing the timestamp stops a later resume from firing again before the next
                    // pause.
                    passphrasePreferences.pauseTime = 0L
                    resumedActivity?.let { current ->
                        val intent = Intent(this, LoginActivity::class.java)
                        val shortcutActivity = resumedActivity
                        if (shortcutActivity is ShortcutActivity) {
                            intent.putExtra(
                                "shortcut_destination",
                                shortcutActivity.intent?.getStringExtra("shortcut_destination")
                            )
                        }
                        intent.putExtra("intent_re_authenticate", true)
                        // NEW_TASK with CLEAR_TASK removes every existing screen, so the user
                        // cannot go back past the login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        current.startActivity(intent)
                    }
                    pausedActivity = null
                    resumedActivity = null
                    pendingRevalidation = false
                    return
                }
                // Example: with a keep-alive time of 600,000 ms and a skip-passphrase time of
                // 120,000 ms, the 390,000 ms gap only needs the passphrase; the task is left
                // intact.
                if (elapsedTime > skipPassphraseTime && passphrasePreferences.pauseTime != 0L && pendingRevalidation) {
                    passphrasePreferences.pauseTime = 0L
                    resumedActivity?.let { current ->
                        val intent = Intent(current, LoginActivity::class.java)
                        val shortcutActivity = resumedActivity
                        // The shortcut target is forwarded so LoginActivity can continue to it
                        // after the check.
                        if (shortcutActivity is ShortcutActivity) {
                            intent.putExtra(
                                "shortcut_destination",
                                shortcutActivity.intent?.getStringExtra("shortcut_destination")
                            )
                        }
                        intent.putExtra("intent_passphrase_revalidate", true)
                        current.startActivity(intent)
                    }
                    pausedActivity = null
                    resumedActivity = null
                    pendingRevalidation = false
                    return
                }
                // With no timeout passed, a resumed shortcut screen still always goes through
                // LoginActivity; a real background trip asks for the passphrase, otherwise a full
                // re-authentication with a cleared task is used.
                if (resumedActivity is ShortcutActivity) {
                    passphrasePreferences.pauseTime = 0L
                    resumedActivity?.let { current ->
                        val intent = Intent(this, LoginActivity::class.java)
                        val shortcutActivity = resumedActivity
                        if (shortcutActivity is ShortcutActivity) {
                            intent.putExtra(
                                "shortcut_destination",
                                shortcutActivity.intent?.getStringExtra("shortcut_destination")
                            )
                        }
                        if (pendingRevalidation) {
                            intent.putExtra("intent_passphrase_revalidate", true)
                        } else {
                            intent.putExtra("intent_re_authenticate", true)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                        current.startActivity(intent)
                    }
                }
                // Every exit clears the paused screen and the pending flag so the next resume starts
                // from an empty state; the resumed screen stays, as it is still shown.
                pausedActivity = null
                pendingRevalidation = false
                return
            }
        }
        // After returning from AuthenticationActivity, a shortcut screen is still routed to
        // LoginActivity for full re-authentication.
        if (pausedActivity is AuthenticationActivity) {
            val current = resumedActivity
            if (current is ShortcutActivity) {
                val intent = Intent(this, LoginActivity::class.java)
                val shortcutActivity = resumedActivity
                if (shortcutActivity is ShortcutActivity) {
                    intent.putExtra(
                        "shortcut_destination",
                        shortcutActivity.intent?.getStringExtra("shortcut_destination")
                    )
                }
                intent.putExtra("intent_re_authenticate", true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                current.startActivity(intent)
            }
        }
        // Clearing all three values makes the next background cycle start from nothing recorded.
        pausedActivity = null
        resumedActivity = null
        pendingRevalidation = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Content is padded by the system-bar and display-cutout insets; returning CONSUMED keeps
        // child views from applying the same insets again.
        if (activity is BaseActivity || activity is OssLicensesMenuActivity || activity is OssLicensesActivity) {
            // This relies on each matched activity being an AppCompatActivity; any other type
            // would make the cast throw.
            val view = (activity as AppCompatActivity).findViewById<View>(android.R.id.content)
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
                val inset = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                )
                v.setPadding(inset.left, inset.top, inset.right, inset.bottom)
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        pausedActivity = activity
    }

    // The app went to the background when the resumed activity itself gets stopped
    override fun onActivityStopped(activity: Activity) {
        // Comparing class names rather than instances means a stopped activity of the same class
        // as the resumed one also sets the flag.
        if (activity.localClassName == resumedActivity?.localClassName) pendingRevalidation = true
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Dropping references to destroyed activities keeps onResume from starting an intent from
        // a dead screen and keeps them from being retained.
        if (activity == resumedActivity) resumedActivity = null
        if (activity == pausedActivity) pausedActivity = null
    }

    companion object {
        const val defaultCode = 0
    }
}
