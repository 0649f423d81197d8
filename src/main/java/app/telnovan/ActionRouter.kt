// SuspendFunction is internal to the standard library
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.telnovan

import androidx.lifecycle.viewModelScope
import app.focus.ResourceFragment
import app.lambda.RefAssigner
import app.layout.LayoutHelper
import app.network.NetworkStateResult
import app.network.NetworkStateValue
import app.personalaccounts.FavouriteUpdateJob
import telnovan.PersonalAccountsController
import app.policy.PolicyEvaluator
import app.searchfilter.SearchFilterViewModel
import app.selection.SelectionRemover
import app.selection.SelectionTracker
import app.subscription.Subscription
import app.transaction.TransactionDatabase
import app.transaction.TransactionRunner
import app.util2.showSnack
import com.calvodex.pam360.R
import com.calvodex.pam360.core.preferences.SettingsPreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendFunction
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Bound function reference; [kind] selects which target is invoked.
 */
class ActionRouter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<Any?, Any?, Any?>, SuspendFunction {
    /**
     * Each branch casts receiver and both arguments to the types that kind expects, so a
     * mismatched pairing throws ClassCastException; kinds 0, 1 and the else branch return Unit,
     * kind 2 returns a Boolean, and kinds 3 and 4 return whatever TransactionRunner.execute
     * returns.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            // Kind 0 toggles the item named by p1 for a PersonalAccountsFragment; offline mode is
            // checked before the flag, so while offline no job is launched and only a snack is
            // shown, and only if the fragment has a context.
            0 -> {
                val p1 = p1 as String
                val enabled = p2 as Boolean
                with(receiver as PersonalAccountsFragment) {
                    when {
                        (viewModel.appPreferences.value as SettingsPreferences).offlineMode -> context?.showSnack(getString(R.string.generic_message_unable_to_perform_the_action_in_offline_mode))
                        enabled -> viewModel.run {
                            // If telnoVan's value or its id is null, nothing is launched and no
                            // message appears; the enabled and disabled branches build the same
                            // job on the IO dispatcher and differ only in the trailing 0 or 1.
                            telnoVan.value?.id?.let { catId ->
                                viewModelScope.launch(Dispatchers.IO, block = FavouriteToggleJob(this, catId, p1, null, 0))
                            }
                        }
                        else -> viewModel.run {
                            // Same id lookup as the enabled branch, with the job given 1 instead
                            // of 0.
                            telnoVan.value?.id?.let { catId ->
                                viewModelScope.launch(Dispatchers.IO, block = FavouriteToggleJob(this, catId, p1, null, 1))
                            }
                        }
                    }
                }
                Unit
            }
            // Kind 1 handles a network state change on a ResourceFragment, with p1 the previous
            // state and p2 the new one; nothing at all happens unless isOnline is set.
            1 -> {
                val p1 = p1 as NetworkStateResult
                val p2 = p2 as NetworkStateResult
                with(receiver as ResourceFragment) {
                    if (isOnline) {
                        val newState = (p2 as NetworkStateValue).value
                        if (newState == (p1 as NetworkStateValue).value) {
                            // Returning here skips the listener, the subscription work and the
                            // selection reset when the value is unchanged, e.g. true followed by
                            // true.
                            return Unit
                        }
                        onMandatoryOnlineModeListener?.invoke(newState)
                        if (newState) {
                            lifecycleScope.launch(block = ReceiverJob(this, null, 7))
                            // The Ref lets the block handed to LayoutHelper.runWith pass a value
                            // back out; if the block never assigns it, element stays null and no
                            // subscription is acquired or stored.
                            val ref = Ref.ObjectRef<Any?>()
                            LayoutHelper.runWith(this, RefAssigner(3, ref, this))
                            val subscription = ref.element as Subscription?
                            subscription?.acquire()
                            activeSubscription = subscription
                            val item = trackedItem
                            // Coming online refreshes only when a tracked item exists and is
                            // active, while going offline always refreshes.
                            if (item != null && item.isActive()) {
                                refreshState()
                            }
                        } else {
                            // The subscription acquired on the last switch to true is released
                            // before the field is cleared.
                            activeSubscription?.release()
                            activeSubscription = null
                            refreshState()
                        }
                        // Layout is requested after every real change, in either direction.
                        LayoutHelper.requestLayout(this)

                        // With a last checked row, any existing tracker is replaced by a
                        // SelectionRemover and cleared first, then a new SelectionTracker is
                        // installed only when coming online, so at most one tracker is held and
                        // none remains after going offline.
                        lastCheckedRow?.let { row ->
                            selectionTracker?.let {
                                setCheckedInternal(row, SelectionRemover(it))
                                selectionTracker = null
                            }
                            if (newState) {
                                val selector = SelectionTracker()
                                setCheckedInternal(row, selector)
                                selectionTracker = selector
                            }
                        }
                    }
                }
                Unit
            }
            // Kind 2 caches the result in canShowPasswordBasedSearch and returns it; e.g. if
            // canIgnoreCheckout(5) is true, canShow is false and the short-circuit && never calls
            // resolve(5).
            2 -> with(receiver as SearchFilterViewModel) {
                val policyEval = p1 as PolicyEvaluator
                val requestedPolicy = (p2 as Number).toInt()
                val canShow = !policyEval.canIgnoreCheckout(requestedPolicy) && policyEval.resolve(requestedPolicy).canEnable()
                canShowPasswordBasedSearch = canShow
                canShow
            }
            // Kinds 3 and 4 make the identical call, taking the continuation from p2 and the
            // function from p1.
            3 -> TransactionRunner.execute(p2 as Continuation<*>, p1 as Function1<*, *>, receiver as TransactionDatabase)
            4 -> TransactionRunner.execute(p2 as Continuation<*>, p1 as Function1<*, *>, receiver as TransactionDatabase)
            else -> {
                // Every other kind treats the receiver as a PersonalAccountsController with the
                // same offline check as kind 0, but the job needs no id lookup, so it is always
                // launched when online.
                val p1 = p1 as String
                val enabled = p2 as Boolean
                with(receiver as PersonalAccountsController) {
                    when {
                        (viewModel.appPreferences.value as SettingsPreferences).offlineMode -> context?.showSnack(getString(R.string.generic_message_unable_to_perform_the_action_in_offline_mode))
                        enabled -> viewModel.run {
                            viewModelScope.launch(Dispatchers.IO, block = FavouriteUpdateJob(this, p1, null, 0))
                        }
                        else -> viewModel.run {
                            viewModelScope.launch(Dispatchers.IO, block = FavouriteUpdateJob(this, p1, null, 1))
                        }
                    }
                }
                Unit
            }
        }
    }
}
