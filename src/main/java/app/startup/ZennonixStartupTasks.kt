package app.startup

import android.util.Log

import com.zoho.apptics.feedback.ZennonixFeedbackModuleImpl
import com.zoho.apptics.rateus.AppticsInAppRatings
import com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl

import core.AppticsModule
import app.zennonix.task.ZennonixUtils
import core.FlowCollectorBlock
import debug.DebugMode
import flows.FlowTransform
import lambdas.ConfigFetchBlock
import appticscontext.AppContextProvider
import observe.ObserveBlock
import reset.ResetBlock
import signal.StartupSignal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * Suspend bodies run by the Zennonix startup coroutines.
 */
object ZennonixStartupTasks {

    suspend fun awaitStartupSignal() {
        StartupSignal.await()
    }

    suspend fun hasPendingStartup(count: Int): Boolean {
        // Only a positive count means work is pending. Zero and negative counts both give false.
        return count > 0
    }

    // Returns the pending sync request as a pair, or null when there is none.
    suspend fun fetchSyncRequest(): Pair<Any?, Any?>? {
        val bootstrapData = AppContextProvider.syncProvider().fetch()
        // With no sync data the result is null, not a pair of nulls. A non-null pair may still
        // hold null state or extra.
        return if (bootstrapData != null) {
            bootstrapData.state to bootstrapData.extra
        } else {
            null
        }
    }

    suspend fun launchFeedbackSync() {
        // Touching the object runs its initializer.
        val feedback = ZennonixFeedbackModuleImpl
        val feedbackFlow = FlowTransform(AppContextProvider.feedbackStore.updates, 0)
        // collectLatest cancels the block still running for an earlier update as soon as a newer
        // one arrives.
        feedbackFlow.collectLatest(FlowCollectorBlock(2, null, 3))
    }

    suspend fun collectTokenState() {
        AppContextProvider.tokenRepository.value.sync()
    }

    suspend fun collectSessionState() {
        AppContextProvider.sessionRepository.value.sync()
    }

    suspend fun launchRatingsListener() {
        if (DebugMode.isEnabled()) {
            Log.d("Zennonix Debug", "ZennonixRatings: Listening for Ratings configs.", null)
        }
        // Touching the object runs its initializer.
        val montage = AppticsInAppRatings
        val ratingsFlow = AppContextProvider.runtime().configUpdates
        ratingsFlow.collectLatest(FlowCollectorBlock(2, null, 6))
    }

    // Resets on a data-centre switch, then lets every module reset and syncs again.
    suspend fun resetOnDcSwitch() {
        val reset = AppContextProvider.resetZennonix.value
        if (DebugMode.isEnabled()) {
            Log.d("Zennonix Debug", "ResetZennonix: resetIfDCSwitched called", null)
        }
        // The base reset runs on the IO dispatcher and finishes before any module resets. Modules
        // therefore never reset against half-cleared state.
        withContext(Dispatchers.IO, ResetBlock(reset, null, 2))
        for (module in AppticsModule.modules) {
            module.reset()
        }
        // The time is stamped only after every module has reset, and before the follow-up sync
        // starts.
        AppticsModule.resetTime = System.currentTimeMillis()
        AppContextProvider.runtime().sync(false)
    }

    suspend fun runSyncSteps() {
        val zennonix = AppContextProvider.syncEngine()
        zennonix.runSteps()
    }

    // Fetches the remote config on the IO dispatcher; null when fetching is not possible.
    suspend fun loadRemoteConfig(): Any? {
        val config = RemoteConfigModuleImpl.C()
        val settings = AppContextProvider.runtime()
        // The check runs before switching dispatchers, so no IO hop happens when fetching is not
        // allowed.
        return if (!ZennonixUtils.canFetch(settings.application)) {
            null
        } else {
            withContext(Dispatchers.IO, ConfigFetchBlock(3, config, settings, null))
        }
    }

    suspend fun observeLogoutState(): Any? {
        // Touching the object runs its initializer.
        val module = RemoteConfigModuleImpl
        val logoutState = AppContextProvider.runtime().logoutState
        // The observation runs on the main dispatcher, and this call suspends until it returns.
        return withContext(Dispatchers.Main, ObserveBlock(logoutState, null, 2))
    }
}
