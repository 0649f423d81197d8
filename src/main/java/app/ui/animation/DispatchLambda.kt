/*
 * Groups many small zero-argument actions into one class, and the flag given at construction picks
 * which branch of invoke runs. In each branch, value is cast to the type that branch expects, so a
 * wrong pairing fails with ClassCastException only when invoke is called. The branches read state,
 * cache a preference store and mark subcomposition slots for recomposition. Others open a
 * read-only database, schedule a frame tick, dispatch positioning callbacks, and build view-model
 * or input-method objects. Branches that only cause side effects return Unit, and the others
 * return the object they produce.
 */
package app.ui.animation

import android.database.sqlite.SQLiteDatabase
import android.os.Parcelable
import android.os.Trace
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.background.ExitInfo
import app.coroutine.SlotHolder
import app.database.DatabaseHelper
import app.datastore.PreferenceStore
import app.feedback.DiagnosticsViewModel
import app.login.ui.OwnerProvider
import app.runtime.CompositionHandleImpl
import app.runtime.collection.ChildList
import app.runtime.collection.ChildVector
import app.scanner.ScannerFragment
import app.serialization.dispatch.CoroutineLauncher
import app.serialization.dispatch.TaskScope
import app.settings.SettingsState
import app.state.ValuesStore
import app.storage.LazyHolder
import app.storage.StoreProperties
import app.storage.StoreProvider
import app.text.input.InputConnectionFactory
import app.text.input.InputHost
import app.ui.focus.FocusHolder
import app.ui.frame.FrameTickTask
import app.ui.frame.FrameTicker
import app.ui.invalidation.InvalidationTrigger
import app.ui.layout.SlotNodeState
import app.ui.layout.SubcompositionOwner
import app.ui.node.ElementNodeWrapper
import app.ui.node.TreeNode
import app.ui.platform.PlatformHolder
import app.ui.platform.StoreEntry
import app.ui.positioning.PositionDispatcher
import app.ui.state.StateNode
import app.update.UpdateData
import app.update.UpdateDialogFragment
import app.update.UpdateSheetFragment
import app.util.ErrorReporter
import com.zoho.apptics.feedback.ui.IZAFeedbackDiagnosticsActivity
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class DispatchLambda(
    private val value: Any?,
    private val flag: Int
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // Flags outside 0 to 25 fall to the else branch, which behaves exactly like flag 13.
        when (flag) {
            0 -> {
                val holder = value as SlotHolder
                val current = holder.transitionState.currentState()
                val phase = VisibilityPhase.PostExit
                // Returns true only when both the current and the target state are PostExit; any
                // other phase in either one gives false.
                return current == phase && holder.targetState.value == phase
            }

            1 -> return (value as ExitInfo).scope as TaskScope

            2 -> return (value as StateNode).computeValue()

            // Reads the lazy value only so that it gets initialised; the value itself is dropped.
            3 -> {
                (value as LazyHolder).lazyValue.value
                return Unit
            }

            4 -> {
                val provider = value as StoreProvider
                // The lookup and the creation both happen under StoreProvider.lock. The first call
                // builds the store from the delegate with the provider's context, and later calls
                // return StoreProvider.cached.
                var store: PreferenceStore?
                synchronized(StoreProvider.lock) {
                    store = StoreProvider.cached
                    if (store == null) {
                        val context = provider.context
                        store = StoreProvider.storeDelegate.getValue(context, StoreProperties.properties[0]) as PreferenceStore
                        StoreProvider.cached = store
                    }
                }
                return store
            }

            5 -> {
                val state = value as SlotNodeState
                // Releases the composition only when the slot is inactive; an active slot, or one
                // with no composition, is left as it is.
                if (!(state.active.value as Boolean)) {
                    val composition = state.composition
                    if (composition != null) {
                        (composition as CompositionHandleImpl).release()
                    }
                }
                return Unit
            }

            6 -> {
                val subcompositionState = (value as SubcompositionOwner).state()
                val root = subcompositionState.root
                val childCount = ((root.children() as ChildList).vector as ChildVector).size
                // Nothing happens when the recorded child count matches the root's current child
                // count. Otherwise every occupied slot is marked for forced recomposition, and the
                // root is asked to remeasure.
                if (subcompositionState.childCount != childCount) {
                    val nodeStates = subcompositionState.nodeStates
                    val values = nodeStates.values
                    val metadata = nodeStates.metadata
                    // Index of the last metadata group; with fewer than two metadata words, the
                    // walk is skipped entirely.
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        // walk the metadata groups, 8 slots each, and flag every occupied slot
                        while (true) {
                            var slots = metadata[group]
                            // A group whose word passes this mask test is skipped without visiting
                            // its single slots.
                            if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                                // A full group scans 8 slots and the last group scans 7. With
                                // lastGroup 3, group 2 gives (-1).inv() = 0, so 8 - 0 = 8. Group 3
                                // gives (0).inv() = -1, whose top bit makes it 8 - 1 = 7.
                                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    // A slot counts as occupied when its low byte is below 128.
                                    // The word shifts right one byte per slot, and the matching
                                    // value sits at index group * 8 + slot.
                                    if ((slots and 0xffL) < 128L) {
                                        (values[(group shl 3) + slot] as SlotNodeState).forceRecompose = true
                                    }
                                    slots = slots shr 8
                                }
                                // A short scan happens only on the last group, so it ends the
                                // walk.
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }

                    // A root under lookahead gets a lookahead remeasure and any other root a
                    // normal one; each is requested only if one is not already pending.
                    if (root.lookaheadRoot != null) {
                        if (!root.layoutDelegate.lookaheadMeasurePending) {
                            TreeNode.requestLookaheadRemeasure(root, false, 7)
                        }
                    } else if (!root.isMeasurePending()) {
                        TreeNode.requestRemeasure(root, false, 7)
                    }
                }
                return Unit
            }

            7 -> {
                var database: SQLiteDatabase? = null
                try {
                    // Opens the helper's database read-only by its absolute path. Any exception is
                    // caught, so a failed open returns null and callers must check for that.
                    database = SQLiteDatabase.openDatabase(
                        (value as DatabaseHelper).context.getDatabasePath("crazy_db").absolutePath,
                        null,
                        SQLiteDatabase.OPEN_READONLY
                    )
                } catch (e: Exception) {
                }
                return database
            }

            8 -> {
                (value as ElementNodeWrapper).element
                    ?: throw NullPointerException("null cannot be cast to non-null type androidx.compose.ui.modifier.ModifierLocalConsumer")
                // the element never implements the consumer type, so the cast always fails
                throw ClassCastException()
            }

            9 -> {
                val layoutDelegate = (value as TreeNode).layoutDelegate
                // Marks the children of the measure pass dirty, and those of the lookahead pass
                // too when that delegate exists.
                layoutDelegate.measurePassDelegate.childrenDirty = true
                val lookaheadDelegate = layoutDelegate.lookaheadPassDelegate
                if (lookaheadDelegate != null) {
                    lookaheadDelegate.childrenDirty = true
                }
                return Unit
            }

            10 -> {
                value as PlatformHolder
                return Unit
            }

            11 -> {
                val store = (value as StoreEntry).state.current as ValuesStore
                if (!store.closed) {
                    // A closed store is skipped entirely. A store that was already entered is
                    // reported, yet it is still entered and flagged again.
                    if (store.entered) {
                        ErrorReporter.report("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    }
                    store.enter()
                    store.entered = true
                }
                return Unit
            }

            12 -> return value as ScannerFragment

            // Runs another DispatchLambda and casts its result; the else branch does the same.
            13 -> return (value as DispatchLambda).invoke() as ViewModelStoreOwner

            14 -> return (value as OwnerProvider).invoke() as ViewModelStoreOwner

            15 -> {
                val ticker = value as FrameTicker
                // timeSource is read once, outside the lock, and that same frame time feeds both
                // the elapsed value and the task.
                val frameTimeNanos = (ticker.timeSource.invoke() as Number).toLong()
                val elapsed = Ref.LongRef()
                val interval = Ref.LongRef()
                synchronized(ticker.lock) {
                    elapsed.element = frameTimeNanos - ticker.lastFrameTime
                    // At 60 frames per second the interval is 1000000000 / 60 = 16666666 ns;
                    // framesPerSecond must not be zero.
                    interval.element = 1000000000L / ticker.framesPerSecond
                }
                // The elapsed and interval refs, the ticker and the frame time go to a
                // FrameTickTask, which is launched on the ticker's scope.
                CoroutineLauncher.launch(
                    ticker.scope,
                    null,
                    null,
                    FrameTickTask(elapsed, interval, ticker, frameTimeNanos, null),
                    3
                )
                return Unit
            }

            16 -> {
                (value as FocusHolder).update()
                return Unit
            }

            17 -> {
                val dispatcher = value as PositionDispatcher
                // The pending callback is cleared before dispatching, and the trace section is
                // closed in finally even when dispatch throws.
                dispatcher.pendingCallback = null
                Trace.beginSection("OnPositionedDispatch")
                try {
                    dispatcher.dispatch()
                } finally {
                    Trace.endSection()
                }
                return Unit
            }

            18 -> {
                val owner: ViewModelStoreOwner = value as IZAFeedbackDiagnosticsActivity
                // ViewModelProvider keeps one DiagnosticsViewModel per activity store, so repeated
                // calls return the same instance.
                return ViewModelProvider(owner).get(DiagnosticsViewModel::class.java)
            }

            19 -> {
                (value as IZAImageAnnotationActivity).finish()
                return Unit
            }

            20 -> {
                val trigger = value as InvalidationTrigger
                trigger.state.value = Unit
                return Unit
            }

            21 -> {
                // "input_method" is the input method service name; the host's view supplies the
                // context used to look it up.
                val systemService = ((value as InputHost).view as View).context.getSystemService("input_method")
                return systemService as InputMethodManager
            }

            // The connection is built over the factory's view with fullEditor set to false.
            22 -> return BaseInputConnection((value as InputConnectionFactory).view, false)

            // requireArguments throws when the fragment has no arguments, and the !! throws when
            // the updateData entry is missing; branch 24 does the same for the sheet fragment.
            23 -> return (value as UpdateDialogFragment).requireArguments().getParcelable<Parcelable>("updateData")!! as UpdateData

            24 -> return (value as UpdateSheetFragment).requireArguments().getParcelable<Parcelable>("updateData")!! as UpdateData

            25 -> return value as SettingsState

            else -> return (value as DispatchLambda).invoke() as ViewModelStoreOwner
        }
    }
}
