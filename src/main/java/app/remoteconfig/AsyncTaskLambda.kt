/*
 * Runs one of several background jobs chosen by caseIndex, casting receiver and payload to the
 * types that case expects, with forced changing how each case behaves. Case 0 sets a sync
 * request's forced flag and runs a config fetch in the sync manager's coroutine context. Case 2
 * loads personal account details and passes LOADING, then SUCCESS or FAILED, to the view model's
 * detailsState. Any other index resolves a remote-config value for a product name and hands it to
 * a callback. Callers must pair caseIndex with a receiver and payload of matching types, or the
 * casts throw.
 */
package app.remoteconfig

import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.accounts.ui.AccountsListViewModel
import app.zennonix.remoteconfig.RemoteConfigManager
import app.zennonix.task.ZennonixState
import app.zennonix.task.ZennonixUtils
import appticscontext.AppContextProvider
import app.coroutines.CoroutineUtils
import app.db.action.FavouriteAction
import app.db.dao.FavouriteTransaction
import app.result.ApiError
import app.result.Result2 as ApiResult
import app.result.NetworkFailure
import app.result.SuccessResult
import app.serialization.dispatch.CoroutineLauncher
import app.api.ResourceApi as ResourceService
import app.sync.SyncManager
import app.sync.SyncRequest
import app.tasks.ConfigFetchAction
import app.util.StringUtils
import com.calvodex.pam360.data.model.AccountFavouriteBody
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.util.ResourceFilter
import com.calvodex.pam360.core.model.response.PersonalAccountDetails
import db.DebugLogger
import ui.personal.details.PersonalDetailsViewModel

// Runs one of the background tasks, chosen by caseIndex (case 1, the favourite toggle, is
// FavouriteToggleTask's body).
class AsyncTaskLambda(
    private val caseIndex: Int,
    private val receiver: Any?,
    private val payload: Any?,
    private val forced: Boolean,
) {

    /**
     * Receiver and payload are cast with unchecked as at the top of each branch, so a mismatched
     * pair for the chosen case throws ClassCastException before any work starts.
     */
    suspend fun invokeSuspend() {

    when (caseIndex) {
            0 -> {
                var syncController = receiver as SyncController
                var syncRequest = payload as SyncRequest?
                var syncManager = syncController.dispatcher as SyncManager
                // A null request, or one with an empty url, is skipped silently. Otherwise
                // forceSync is overwritten with forced before the fetch, so the action sees this
                // caller's choice and not a value left from an earlier run.
                if (syncRequest != null && syncRequest.url.length > 0) {
                    syncRequest.forceSync = forced
                    ZennonixUtils.runInContext(syncManager.coroutineContext, ConfigFetchAction(syncRequest, null, 1))
                }
            }
            2 -> {
                var str = payload as String
                var personalDetailsViewModel = receiver as PersonalDetailsViewModel
                var detailsState: MutableLiveData<NetworkState> = personalDetailsViewModel.detailsState
                detailsState.i(NetworkState.LOADING)
                // runCatching turns any exception from the database call into a failure, including
                // a failed cast of its result, so it ends in FAILED and does not escape the
                // coroutine.
                var res: Result<PersonalAccountDetails?> = runCatching({
                    val inMemoryDao = personalDetailsViewModel.appInMemoryDatabase.getSyncDao()
                    val favouriteAction: FavouriteAction
                    // forced only picks the second argument to FavouriteAction: 10 when true and
                    // 11 when false. Everything else in the two paths is identical.
                    if (forced) {
                        favouriteAction = FavouriteAction(str, 10)
                        CoroutineUtils.execute(inMemoryDao.database, true, false, favouriteAction) as PersonalAccountDetails?
                    } else {
                        favouriteAction = FavouriteAction(str, 11)
                        CoroutineUtils.execute(inMemoryDao.database, true, false, favouriteAction) as PersonalAccountDetails?
                    }
                })

                // A successful lookup that returns null details still counts as success: null is
                // passed on to rawDetails and the state becomes SUCCESS.
                if (res.isSuccess) {
                    val rd = res.getOrNull()?.raw
                    personalDetailsViewModel.rawDetails.i(rd)

                    var detailsState2 = personalDetailsViewModel.detailsState
                    detailsState2.i(NetworkState.SUCCESS)
                }
                if (res.isFailure) {
                    var detailsState2 = personalDetailsViewModel.detailsState
                    detailsState2.i(NetworkState.FAILED)
                }
            }
            else -> {
                var function1 = payload as Function1<String?, Unit>
                var productName = receiver as String
                // The result is destructured below into a product map and a criteria map. A null
                // result skips to the fallback at the end, which gives the callback null.
                var json = RemoteConfigManager.fetchConfig(forced, true);
                var jsonValue = "Config JSON: " + json;
                var debugTags = ZennonixState.debugTags;
                if (DebugLogger.isDebugEnabled())
                    Log.d(
                        "Zennonix Debug",
                        jsonValue,
                        null
                    );

                if (json != null) {
                    json.let { (productConfig, criteriaConfig) ->
                        val keyLower = productName.lowercase();
                        // The value of the first criteria whose conditions match this device wins,
                        // otherwise the configured default value is used.
                        val defaultValue = productConfig[keyLower]?.let {
                            // Despite its name, defaultValue ends up holding the chosen value.
                            // That is a matched criteria's value, the product's default, or null
                            // when the lowercased productName has no entry (for example, "Foo"
                            // looks up "foo").
                            var isMatched = false
                            var valueToSend: String? = null
                            for (entry in it.criteria) {
                                // Criteria keys missing from criteriaConfig, or whose conditions
                                // are null, are passed over, and the next entry is tried.
                                val mCriteria = criteriaConfig[entry.key];
                                mCriteria?.conditions?.let {
                                    // A criteria counts as matched only when all of its
                                    // conditions pass. Each `continue` below moves on to the
                                    // next condition without counting the failing one as passed.
                                    var passed = 0
                                    // For example, a criteria with countries and osversion
                                    // conditions where only the country matches ends with passed
                                    // at 1 of 2. It does not match, and the next criteria is
                                    // tried.
                                    for ((key, value) in it) {
                                        // An exception in any check, such as value[0] on an empty
                                        // list, is logged and treated as a failed condition
                                        // instead of aborting the whole lookup.
                                        try {
                                            when (key) {
                                                "countries" -> {
                                                    var debugTags = ZennonixState.debugTags;
                                                    if (!value.contains(DebugLogger.currentCountry())) {
                                                        continue;
                                                    }
                                                }

                                                "devicetype" -> {
                                                    val osName: String =
                                                        ZennonixUtils.deviceType(AppContextProvider.context());
                                                    var debugTags = ZennonixState.debugTags;
                                                    // Only the first listed value is compared with the
                                                    // normalised device type, ignoring case; later
                                                    // entries in the list are never consulted.
                                                    if (!value[0].equals(
                                                            StringUtils.normalize(osName),
                                                            ignoreCase = true
                                                        )
                                                    ) {
                                                        continue;
                                                    };
                                                }

                                                "osversion" -> {
                                                    var debugTags = ZennonixState.debugTags;
                                                    // The list must contain the API level as a decimal
                                                    // string, such as "33", for this condition to pass.
                                                    if (!value.contains(Build.VERSION.SDK_INT.toString())) {
                                                        continue;
                                                    }
                                                }

                                                "appversion" -> {
                                                    var appVersion =
                                                        ZennonixUtils.versionName(AppContextProvider.context());
                                                    var debugTags = ZennonixState.debugTags;
                                                    if (!value.contains(appVersion)) {
                                                        continue;
                                                    }
                                                }

                                                else -> {
                                                    // Condition keys not handled above are looked up in
                                                    // criteriaKeys. A key with no entry there fails;
                                                    // otherwise the condition passes when any one of its
                                                    // known values appears in the configured list.
                                                    val criteriaValues =
                                                        RemoteConfigManager.criteriaKeys[key] ?: continue;
                                                    var found = false
                                                    for (criteria in criteriaValues) {
                                                        if (value.contains(criteria)) {
                                                            found = true
                                                            break;
                                                        }
                                                    }
                                                    if (!found) {
                                                        continue;
                                                    }
                                                }
                                            }
                                        } catch (e: java.lang.Exception) {
                                            val errorMsg =
                                                "ZennonixRemoteConfig: \n ${e.stackTraceToString()}"
                                            var debugTags = ZennonixState.debugTags;
                                            if (DebugLogger.isDebugEnabled())
                                                Log.e("Zennonix Debug", errorMsg, null)
                                            continue
                                        }
                                        // Reached only when no branch above skipped ahead with
                                        // continue, so passed counts exactly the conditions that
                                        // held.
                                        passed++
                                    }
                                    // An empty conditions map never matches, because the
                                    // isNotEmpty check excludes the case where passed 0 equals
                                    // size 0.
                                    if (it.isNotEmpty() && passed == it.size) {
                                        var debugTags = ZennonixState.debugTags;
                                        if (DebugLogger.isDebugEnabled()) Log.d(
                                            "Zennonix Debug",
                                            "Criteria Matched.",
                                            null
                                        )
                                        valueToSend = entry.value
                                        isMatched = true
                                    }
                                }
                                // Stops at the first matching criteria, so earlier entries in
                                // it.criteria take precedence over later ones.
                                if (isMatched)
                                    break
                            }
                            if (!isMatched) {
                                var debugTags = ZennonixState.debugTags;
                                if (DebugLogger.isDebugEnabled()) Log.d(
                                    "Zennonix Debug",
                                    "Returns default value.",
                                    null
                                );
                                // The product default is used only when no criteria matched, which
                                // includes the case where it.criteria is empty.
                                valueToSend = it.defaultValue
                            }
                            valueToSend
                        }

                        //callback returned to sender
                        CoroutineLauncher.withDispatcher(RemoteConfigManager.dispatcher) {
                            // The callback is wrapped in withDispatcher with
                            // RemoteConfigManager.dispatcher and receives the chosen value, which
                            // may be null.
                            function1.invoke(defaultValue);
                        }
                    }
                    // Returning here keeps the null callback below from also running, so function1
                    // is called once on this path.
                    return;
                }
                if (DebugLogger.isDebugEnabled())
                    Log.d("Zennonix Debug", "Configuration data is unavailable.", null);

                // With no configuration at all, the callback is still invoked, with null, just as
                // it is for a product that has no entry.
                CoroutineLauncher.withDispatcher(RemoteConfigManager.dispatcher) {
                    function1.invoke(null);
                }
            }
        }
    }
}
