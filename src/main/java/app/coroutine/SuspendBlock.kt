/*
 * Holds nine suspend bodies in one SuspendLambda class and runs the one chosen by caseIndex:
 * advancing a seekable transition to a target state, batching engagements under a lock, running an
 * image-load interceptor chain, fetching a config section under a lock, calling a block with a
 * forwarding scope, retrieving an account password online or offline, saving personal details,
 * running a recompose loop, and one iterating body. invokeSuspend is a resumable state machine.
 * resumeLabel records where the body last suspended, and the mutable arg fields double as slots
 * that carry locals across each suspension. create copies the arguments into a fresh instance
 * bound to a new completion, and invoke starts that instance with a Unit result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package app.coroutine

import app.listeners.AccountDetailsViewModel
import accounts.PasswordResult
import android.graphics.Bitmap
import android.util.Log
import com.calvodex.pam360.data.model.AccountPasswordBody
import com.calvodex.pam360.util.NetworkState
import com.calvodex.pam360.data.db.OfflinePasswordDetail
import com.calvodex.pam360.data.model.AccountPassword
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.workers.Auditer
import core.DeviceInfo
import core.StoreBlock
import coroutines.Builders
import coroutines.Delays
import coroutines.Scope
import coroutines.ScopeJob
import coroutines.ScopeRunner
import crypto.PassphraseEncoder
import diagnostics.AppStatus
import dispatch.IoDispatcher
import engagement.EngagementBatch
import engagement.EngagementTracker
import fetch.ConfigFetcher
import fetch.FetchRequestBlock
import handles.ObserverHandle
import intercept.InterceptorChain
import com.google.gson.JsonObject as JsonObjectNode
import livedata.LiveDataUtils
import loader.LoadEventListener
import loader.LoaderComponents
import locking.Lock
import locking.LockImpl
import markers.EndMarker
import modules.ModuleType
import offline.QueryBlock
import persistent.LinkedSet
import persistent.Links
import ui.personal.details.PersonalDetailsViewModel
import prefs.PreferenceStore
import remote.RemoteResponse
import request.LoadRequest
import app.result.ApiError
import app.result.NetworkFailure
import app.result.Result2
import app.result.SuccessResult
import runtime.FrameClocks
import runtime.LoopInfo
import runtime.LoopState
import runtime.ParentFrameClock
import runtime.RecomposeAction
import runtime.RecomposeLoop
import runtime.TrackedComposition
import scoped.ForwardingScope
import security.KeyProvider
import shared.SharedHandle
import sizing.TargetSize
import snapshots.GlobalSnapshots
import support.DataValidator
import support.QueryRunner
import symbols.Symbols
import tasks.ScopedBlock
import tasks.TaskEntry
import work.OneTimeRequestBuilder
import work.WorkData
import workimpl.WorkManagers
import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.math.roundToLong

/**
 * Several suspend blocks sharing one class; [caseIndex] selects the body that runs
 * and [resumeLabel] the point at which it resumes.
 */
class SuspendBlock private constructor(
    val caseIndex: Int,
    var firstArg: Any?,
    var secondArg: Any?,
    var thirdArg: Any?,
    var fourthArg: Any?,
    val fifthArg: Any?,
    completion: Continuation<Any?>?
) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Suspension point to resume from: 0 on the first run, and set just before each suspending
     * call so the next invokeSuspend enters the matching branch. Any value a body does not expect
     * throws IllegalStateException.
     */
    var resumeLabel = 0

    /**
     * Used by cases 3 and 5: the serializable becomes fifthArg (the module type or the entry list)
     * and thirdArg carries the fetcher or the item list.
     */
    constructor(caseIndex: Int, serializable: Serializable?, thirdArg: Any?, completion: Continuation<Any?>?) :
        this(caseIndex, null, null, thirdArg, null, serializable, completion)

    /**
     * Case 0: the seekable transition goes into thirdArg, the target state into fourthArg and the
     * state transition into fifthArg.
     */
    constructor(
        transition: SeekableTransition?,
        targetState: Any?,
        stateTransition: StateTransition?,
        completion: Continuation<Any?>?
    ) : this(0, null, null, transition, targetState, stateTransition, completion)

    /**
     * Case 1: the tracker and the batch go into fourthArg and fifthArg, and the first three slots
     * start empty so they can hold the lock and locals later.
     */
    constructor(tracker: EngagementTracker?, batch: EngagementBatch?, completion: Continuation<Any?>?) :
        this(1, null, null, null, tracker, batch, completion)

    /**
     * General form that keeps all five arguments in place. create uses it to rebuild cases 2, 6
     * and 7 with the same arguments.
     */
    constructor(
        firstArg: Any?,
        secondArg: Any?,
        thirdArg: Any?,
        fourthArg: Any?,
        fifthArg: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int
    ) : this(caseIndex, firstArg, secondArg, thirdArg, fourthArg, fifthArg, completion)

    /**
     * Case 4: the function, shared handle, inner scope and reference are stored. fourthArg stays
     * null until create stores the receiver scope there.
     */
    constructor(
        function: Function2<Any?, Any?, Any?>?,
        handle: SharedHandle?,
        scope: Scope?,
        reference: AtomicReference<*>?,
        completion: Continuation<Any?>?
    ) : this(4, function, handle, scope, null, reference, completion)

    /**
     * Case 8 and any other index: the loop, action and parent frame clock go into the second,
     * third and fifth slots, and fourthArg is filled by create with the receiver scope.
     */
    constructor(
        loop: RecomposeLoop?,
        action: RecomposeAction?,
        frameClock: ParentFrameClock?,
        completion: Continuation<Any?>?
    ) : this(8, null, loop, action, null, frameClock, completion)

    /**
     * Builds a new instance for each start, so the state machine of this instance is never shared.
     * Arguments are re-cast to the types the chosen body reads, so a mismatched argument fails
     * here with ClassCastException instead of inside invokeSuspend.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val k = when (caseIndex) {
            0 -> SuspendBlock(thirdArg as SeekableTransition, fourthArg, fifthArg as StateTransition, continuation)
            1 -> SuspendBlock(fourthArg as EngagementTracker, fifthArg as EngagementBatch, continuation)
            2 -> SuspendBlock(firstArg, secondArg, thirdArg, fourthArg, fifthArg, continuation, 2)
            3 -> {
                val fetcher = thirdArg as ConfigFetcher
                SuspendBlock(3, fifthArg as ModuleType, fetcher, continuation)
            }
            4 -> {
                val block = SuspendBlock(
                    firstArg as Function2<Any?, Any?, Any?>,
                    secondArg as SharedHandle,
                    thirdArg as Scope,
                    fifthArg as AtomicReference<*>,
                    continuation
                )
                // The receiver passed to invoke becomes the outer scope that case 4 wraps.
                block.fourthArg = value
                block
            }
            5 -> {
                val items = thirdArg as List<*>
                // Case 5 keeps the item list in thirdArg and the entry list in fifthArg. The
                // receiver value is stored in secondArg as the starting current value.
                val block = SuspendBlock(5, fifthArg as ArrayList<*>, items, continuation)
                block.secondArg = value
                block
            }
            6 -> SuspendBlock(firstArg, secondArg, thirdArg, fourthArg, fifthArg, continuation, 6)
            7 -> SuspendBlock(firstArg, secondArg, thirdArg, fourthArg, fifthArg, continuation, 7)
            else -> {
                val block = SuspendBlock(
                    secondArg as RecomposeLoop,
                    thirdArg as RecomposeAction,
                    fifthArg as ParentFrameClock,
                    continuation
                )
                // The receiver scope is kept in fourthArg, and case 8 reads the job from its
                // context.
                block.fourthArg = value
                block
            }
        }
        return k as Continuation<Unit>
    }

    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 is the receiver and p2 the completion. The new instance is started directly with a
        // success Unit result, so its first branch sees no failure.
        return (create(p1, p2 as Continuation<*>) as SuspendBlock).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            // Moves the seekable transition to targetState. The nested run blocks act as jump
            // targets, so a resumed label skips the finished steps: label 2 continues at the seek,
            // 3 at the animation setup, 4 at the final initial-state update and 5 at the final
            // fraction reset.
            0 -> {
                val targetOne = SeekableTransition.TARGET_ONE
                val transition = fifthArg as StateTransition
                var velocity = SeekableTransition.ZERO_VELOCITY
                val targetState = fourthArg
                val seekable = thirdArg as SeekableTransition
                run afterAnimation@{
                    run afterSeek@{
                        run afterFrame@{
                            val lock: Lock
                            val lockedState: SeekableTransition
                            when (resumeLabel) {
                                0 -> {
                                    result.getOrThrow()
                                    val current = seekable.currentState.value
                                    // When the target differs from the current state, the old
                                    // animations are cancelled and the fraction and play time are
                                    // reset to zero, so the next seek starts from the current
                                    // state.
                                    if (targetState != current) {
                                        SeekableTransition.cancelAnimations(seekable)
                                        seekable.setFraction(0f)
                                        transition.setTargetState(targetState)
                                        transition.setPlayTimeNanos(0L)
                                        seekable.updateInitialState(current)
                                        seekable.currentState.value = targetState
                                    }
                                    // The mutex and transition are stored in firstArg and
                                    // secondArg before locking, because label 1 reads them back
                                    // after a suspended lock.
                                    val mutex = seekable.mutex
                                    firstArg = mutex
                                    secondArg = seekable
                                    resumeLabel = 1
                                    if (mutex.lock(this) === COROUTINE_SUSPENDED) {
                                        return COROUTINE_SUSPENDED
                                    }
                                    lock = mutex
                                    lockedState = seekable
                                }
                                1 -> {
                                    // Reads back the lock and transition that were saved before
                                    // suspending, then rethrows any failure that the lock
                                    // acquisition resumed with.
                                    lockedState = secondArg as SeekableTransition
                                    lock = firstArg as LockImpl
                                    result.getOrThrow()
                                }
                                2 -> {
                                    result.getOrThrow()
                                    return@afterFrame
                                }
                                3 -> {
                                    result.getOrThrow()
                                    return@afterSeek
                                }
                                4 -> {
                                    result.getOrThrow()
                                    return@afterAnimation
                                }
                                5 -> {
                                    result.getOrThrow()
                                    seekable.setFraction(0f)
                                    return Unit
                                }
                                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            }
                            // requestedTarget is read while holding the mutex, and the finally
                            // block releases the mutex even when the read throws.
                            val requestedTarget = try {
                                lockedState.requestedTarget
                            } finally {
                                lock.unlock(null)
                            }
                            // When the requested target already equals targetState, the frame wait
                            // and the seek are skipped and the body goes straight to the animation
                            // check.
                            if (targetState == requestedTarget) {
                                return@afterSeek
                            }
                            // The slots are cleared because nothing after the frame wait needs the
                            // lock or the locked state.
                            firstArg = null
                            secondArg = null
                            resumeLabel = 2
                            // Without a previous frame time, wait for a first frame from the context's clock.
                            val frameResult = if (seekable.lastFrameNanos == Long.MIN_VALUE) {
                                val callback = seekable.firstFrameCallback
                                FrameClocks.of(context).withFrame(callback, this)
                            } else {
                                seekable.awaitNextFrame(this)
                            }
                            if (frameResult === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                        // After the frame, seekToTarget runs under label 3. Resuming at label 3
                        // continues below with the holder checks.
                        resumeLabel = 3
                        if (SeekableTransition.seekToTarget(seekable, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    val targetStateHolder = seekable.targetStateHolder
                    val fractionState = seekable.fractionState
                    // When the target holder already shows targetState, no animation is started
                    // and the body ends without the final fraction reset.
                    if (targetStateHolder.value == targetState) {
                        return Unit
                    }
                    // An animation is only prepared while the fraction is still below 1. At 1 or
                    // above, the body goes straight to animateToTarget.
                    if (fractionState.floatValue < 1f) {
                        var animation = seekable.currentAnimation
                        // An existing animation that has no spec is left unchanged. A new
                        // animation is built, or one with a spec is reset.
                        if (animation == null || animation.animationSpec != null) {
                            val spec = if (animation != null) animation.animationSpec else null
                            if (animation != null && spec != null) {
                                val playTime = animation.playTimeNanos
                                val initialValue = animation.initialValue
                                val initialVelocity = animation.initialVelocity
                                // With a spec, the velocity is taken from that spec at the current
                                // play time toward targetOne, starting from the animation's
                                // initial velocity or, if that is null, from ZERO_VELOCITY.
                                velocity = spec.getVelocityFromNanos(
                                    playTime,
                                    initialValue,
                                    targetOne,
                                    initialVelocity ?: velocity
                                ) as FloatVector
                            } else if (animation != null && animation.playTimeNanos != 0L) {
                                // Without a spec but with play time already elapsed, the velocity
                                // is one fraction unit per duration. A duration of MIN_VALUE falls
                                // back to the transition's duration. Example: 500_000_000 ns is
                                // 0.5 s, which gives a velocity of 2.
                                val animationDuration = animation.durationNanos
                                val durationSeconds =
                                    (if (animationDuration == Long.MIN_VALUE) seekable.durationNanos else animationDuration) / 1e9f
                                // Written as a negated comparison so that a zero, negative or NaN
                                // duration keeps the previous velocity.
                                if (!(durationSeconds <= 0f)) {
                                    velocity = FloatVector(1f / durationSeconds)
                                }
                            }
                            if (animation == null) {
                                animation = SeekAnimation()
                            }
                            val initialValue = animation.initialValue
                            animation.animationSpec = null
                            animation.isComplete = false
                            animation.startFraction = fractionState.floatValue
                            initialValue.set(fractionState.floatValue, 0)
                            val duration = seekable.durationNanos
                            animation.durationNanos = duration
                            animation.playTimeNanos = 0L
                            animation.initialVelocity = velocity
                            // The remaining time scales with the fraction left. Example: at
                            // fraction 0.25 with a duration of 400_000_000 ns, remainingNanos is
                            // 0.75 × 400_000_000 = 300_000_000.
                            animation.remainingNanos = ((1.0 - fractionState.floatValue) * duration).roundToLong()
                            seekable.currentAnimation = animation
                        }
                    }
                    firstArg = null
                    secondArg = null
                    resumeLabel = 4
                    // animateToTarget runs under label 4. Its resume jumps to the update of the
                    // initial state below.
                    if (SeekableTransition.animateToTarget(seekable, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // After the animation, the target becomes the new initial state, and the body then
                // waits for the remaining animations under label 5 before resetting the fraction
                // to 0.
                seekable.updateInitialState(targetState)
                resumeLabel = 5
                if (SeekableTransition.waitForAnimations(seekable, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                seekable.setFraction(0f)
                return Unit
            }
            // Adds a batch to the tracker's pending list under syncLock and sends all pending
            // engagements once enough have gathered. The lock is released on every exit, including
            // each rethrown failure.
            1 -> {
                lateinit var lock: Lock
                lateinit var tracker: EngagementTracker
                run releaseLock@{
                    run clearPending@{
                        lateinit var batch: EngagementBatch
                        when (resumeLabel) {
                            0 -> {
                                result.getOrThrow()
                                tracker = fourthArg as EngagementTracker
                                val syncLock = tracker.syncLock
                                lock = syncLock
                                batch = fifthArg as EngagementBatch
                                firstArg = lock
                                secondArg = tracker
                                thirdArg = batch
                                resumeLabel = 1
                                // The lock, tracker and batch are saved in the first three slots
                                // before locking, because label 1 restores all three after a
                                // suspended acquire.
                                if (syncLock.lock(this) === COROUTINE_SUSPENDED) {
                                    return COROUTINE_SUSPENDED
                                }
                            }
                            1 -> {
                                batch = thirdArg as EngagementBatch
                                tracker = secondArg as EngagementTracker
                                lock = firstArg as Lock
                                result.getOrThrow()
                            }
                            // Resuming after the send: a failed send releases the lock and
                            // rethrows, and the pending list is kept. A successful send goes on to
                            // clear the pending list.
                            2 -> {
                                tracker = secondArg as EngagementTracker
                                lock = firstArg as Lock
                                try {
                                    result.getOrThrow()
                                } catch (e: Throwable) {
                                    lock.unlock(null)
                                    throw e
                                }
                                return@clearPending
                            }
                            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        var sendResult: Any? = null
                        try {
                            tracker.pendingEngagements.add(batch)
                            // Engagements are only sent once enough of them are pending.
                            if (tracker.pendingCount.addAndGet(batch.size()) < tracker.batchSize) {
                                return@releaseLock
                            }
                            // Tracking stops when the version is archived or the stored preference
                            // is false; a missing preference counts as enabled. The batch stays
                            // pending and the lock is released.
                            if (AppStatus.isVersionArchived() ||
                                !PreferenceStore.getPreferences().getBoolean("engagement_tracking_status", true)
                            ) {
                                if (AppStatus.isDebugMode()) {
                                    Log.d(
                                        "Zennonix Debug",
                                        "Engagement not added due to archived version or disabled status.",
                                        null
                                    )
                                }
                                return@releaseLock
                            }
                            val payload = tracker.buildPayload()
                            // A null payload skips the send but still clears the pending list and
                            // count.
                            if (payload == null) {
                                return@clearPending
                            }
                            firstArg = lock
                            secondArg = tracker
                            thirdArg = null
                            resumeLabel = 2
                            // thirdArg is cleared because the batch is already in the pending
                            // list, and only the lock and tracker are needed after the send
                            // resumes.
                            sendResult = tracker.sendPayload(payload, this)
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                        if (sendResult === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    // Clearing resets both the list and the counter, so the next size check starts
                    // from zero. Example: with batchSize 10, pending 7 and a batch of 2, the count
                    // is 9 and nothing is sent or cleared.
                    try {
                        tracker.pendingEngagements.clear()
                        tracker.pendingCount.set(0)
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                }
                // Shared exit for the paths that stayed below the threshold, had tracking
                // disabled, or sent and cleared.
                lock.unlock(null)
                return Unit
            }
            // Runs the loader's interceptors over the request and returns whatever the chain
            // produces, resuming with that value when proceed suspends.
            2 -> {
                val chainResult: Any?
                when (resumeLabel) {
                    0 -> {
                        result.getOrThrow()
                        val request = firstArg as LoadRequest
                        val list = (secondArg as LoaderComponents).interceptors
                        val size = thirdArg as TargetSize
                        val eventListener = fourthArg as LoadEventListener
                        val isPlaceholderCached = (fifthArg as Bitmap?) != null
                        // The chain starts at index 0 with the request as both the initial and the
                        // current request. The placeholder flag is true only when a bitmap was
                        // given in fifthArg.
                        val chain = InterceptorChain(request, list, 0, request, size, eventListener, isPlaceholderCached)
                        resumeLabel = 1
                        chainResult = chain.proceed(request, this)
                    }
                    1 -> {
                        chainResult = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return chainResult
            }
            // Fetches the config for one module while holding the fetcher's lock: device info is
            // loaded first, then a request is made with its row id. The body returns the matching
            // JSON section, or null when there is no device info, the response fails or the
            // section is missing.
            3 -> {
                lateinit var lock: Lock
                lateinit var module: ModuleType
                run noConfig@{
                    var responseValue: Any? = null
                    run afterRequest@{
                        lateinit var fetcher: ConfigFetcher
                        var deviceValue: Any? = null
                        run afterDevice@{
                            when (resumeLabel) {
                                // The lock, fetcher and module are saved in the firstArg,
                                // fourthArg and secondArg slots, which labels 1 and 2 read back.
                                0 -> {
                                    result.getOrThrow()
                                    fetcher = thirdArg as ConfigFetcher
                                    val fetchLock = fetcher.fetchLock
                                    lock = fetchLock
                                    module = fifthArg as ModuleType
                                    firstArg = lock
                                    fourthArg = fetcher
                                    secondArg = module
                                    resumeLabel = 1
                                    if (fetchLock.lock(this) === COROUTINE_SUSPENDED) {
                                        return COROUTINE_SUSPENDED
                                    }
                                }
                                1 -> {
                                    module = secondArg as ModuleType
                                    fetcher = fourthArg as ConfigFetcher
                                    lock = firstArg as Lock
                                    result.getOrThrow()
                                }
                                // Label 2 resumes with the loaded device info. A failure releases
                                // the lock before it is rethrown.
                                2 -> {
                                    module = secondArg as ModuleType
                                    fetcher = fourthArg as ConfigFetcher
                                    lock = firstArg as Lock
                                    try {
                                        deviceValue = result.getOrThrow()
                                    } catch (e: Throwable) {
                                        lock.unlock(null)
                                        throw e
                                    }
                                    return@afterDevice
                                }
                                // After the request, the module has moved to fourthArg and the
                                // fetcher is no longer kept, because only the module decides which
                                // section is returned.
                                3 -> {
                                    module = fourthArg as ModuleType
                                    lock = firstArg as Lock
                                    try {
                                        responseValue = result.getOrThrow()
                                    } catch (e: Throwable) {
                                        lock.unlock(null)
                                        throw e
                                    }
                                    return@afterRequest
                                }
                                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            }
                            // Loading the device info can suspend under label 2, and any exception
                            // from starting that call releases the lock first.
                            try {
                                val deviceInfoProvider = fetcher.deviceInfoProvider
                                firstArg = lock
                                fourthArg = fetcher
                                secondArg = module
                                resumeLabel = 2
                                deviceValue = deviceInfoProvider.loadDeviceInfo(this)
                            } catch (e: Throwable) {
                                lock.unlock(null)
                                throw e
                            }
                            if (deviceValue === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                        // A null device info leaves through noConfig, which releases the lock and
                        // returns null.
                        try {
                            val deviceInfo = deviceValue as DeviceInfo?
                            if (deviceInfo == null) {
                                return@noConfig
                            }
                            val client = fetcher.client
                            val rowId = deviceInfo.rowId
                            val requestBlock = FetchRequestBlock(fetcher, module, null)
                            firstArg = lock
                            fourthArg = module
                            secondArg = null
                            resumeLabel = 3
                            // The request passes the device row id, a fixed -1 and a request block
                            // built from the fetcher and module. Its result resumes under label 3.
                            responseValue = client.execute(rowId, -1, requestBlock, this)
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                        if (responseValue === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    val response: RemoteResponse
                    val isSuccessful: Boolean
                    try {
                        response = responseValue as RemoteResponse
                        isSuccessful = response.isSuccessful
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                    val body = response.body
                    // An unsuccessful response falls through to the unlock and returns null.
                    if (isSuccessful) {
                        val jsonObject = try {
                            // IN_APP_UPDATE returns its "appupdate" object when present. Otherwise
                            // only REMOTE_CONFIG with a "remoteconfig" key returns a section, so
                            // IN_APP_UPDATE without its key also ends with null.
                            if (module == ModuleType.IN_APP_UPDATE && body.has("appupdate")) {
                                body.getJSONObject("appupdate")
                            } else {
                                if (module != ModuleType.REMOTE_CONFIG) {
                                    return@noConfig
                                }
                                if (!body.has("remoteconfig")) {
                                    return@noConfig
                                }
                                body.getJSONObject("remoteconfig")
                            }
                        } catch (e: Throwable) {
                            lock.unlock(null)
                            throw e
                        }
                        // The lock is released before the found section is returned.
                        lock.unlock(null)
                        return jsonObject
                    }
                }
                // Shared exit for every path that has no section, releasing the lock taken at the
                // start.
                lock.unlock(null)
                return null
            }
            // Wraps the receiver scope from create, together with the handle, inner scope,
            // function and reference, in a ForwardingScope. The stored function is then called
            // with that scope, and its result is returned directly or after resuming under label
            // 1.
            4 -> {
                val blockResult: Any?
                when (resumeLabel) {
                    0 -> {
                        result.getOrThrow()
                        val outerScope = fourthArg as Scope
                        val handle = secondArg as SharedHandle
                        val innerScope = thirdArg as Scope
                        val function = firstArg as Function2<Any?, Any?, Any?>
                        val reference = fifthArg as AtomicReference<*>
                        val scope = ForwardingScope(outerScope, handle, innerScope, function, reference)
                        val block = firstArg as Function2<Any?, Any?, Any?>
                        resumeLabel = 1
                        blockResult = block.invoke(scope, this)
                    }
                    1 -> {
                        blockResult = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return blockResult
            }
            // Walks the item list starting with the receiver value that create stored in
            // secondArg, and returns the current value once the iterator has no more items.
            5 -> {
                val current: Any?
                val entries: MutableList<Any?>
                val iterator: Iterator<*>
                when (resumeLabel) {
                    0 -> {
                        result.getOrThrow()
                        current = secondArg
                        val items = thirdArg as List<*>
                        entries = fifthArg as ArrayList<Any?>
                        iterator = items.iterator()
                    }
                    1 -> {
                        current = fourthArg
                        iterator = firstArg as Iterator<*>
                        entries = secondArg as MutableList<Any?>
                        val handled = result.getOrThrow()
                        if (handled as Boolean) {
                            entries.add(TaskEntry(1, null))
                            secondArg = entries
                            firstArg = iterator
                            fourthArg = null
                            resumeLabel = 2
                            throw NullPointerException()
                        }
                    }
                    2 -> {
                        iterator = firstArg as Iterator<*>
                        entries = secondArg as MutableList<Any?>
                        current = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (!iterator.hasNext()) {
                    return current
                }
                if (iterator.next() != null) {
                    throw ClassCastException()
                }
                secondArg = entries
                firstArg = iterator
                fourthArg = current
                resumeLabel = 1
                throw NullPointerException()
            }
            // Retrieves one account password for the view model. In offline mode it reads the
            // stored detail, queues an audit record and shows the password. Online, it requests
            // the password with the reason and shows the outcome, and a positive display timeout
            // clears the shown password afterwards.
            6 -> {
                val reason = secondArg as String?
                val clickAttributes = firstArg as AccountDetailsViewModel
                val networkStateLiveData = clickAttributes.networkStateLiveData
                val loginPreferences = clickAttributes.loginPreferences
                val snackbar = clickAttributes.snackbarState
                run finish@{
                    var detailValue: Any? = null
                    run afterOnline@{
                        run afterDelay@{
                            var responseValue: Any? = null
                            when (resumeLabel) {
                                0 -> {
                                    result.getOrThrow()
                                    // Reads the offline mode setting first, because it selects
                                    // between the database read under label 3 and the network
                                    // request under label 1.
                                    val isOfflineModeEnabled =
                                        (clickAttributes.offlineModeDelegate.settingsPreferences as SettingsPreferences).offlineMode
                                    if (isOfflineModeEnabled) {
                                        val offlinePasswordDetailDao = clickAttributes.appDatabase.offlinePasswordDetailDao()
                                        val passwordId = clickAttributes.passwordId
                                        resumeLabel = 3
                                        // Runs the detail query for the password id as a
                                        // suspending database operation. The two flags are passed
                                        // as true and false, and the detail either arrives
                                        // directly or on resume under label 3.
                                        val detail = QueryRunner.performSuspending(
                                            this,
                                            offlinePasswordDetailDao.database,
                                            true,
                                            false,
                                            QueryBlock(passwordId, offlinePasswordDetailDao, 3)
                                        )
                                        if (detail === COROUTINE_SUSPENDED) {
                                            return COROUTINE_SUSPENDED
                                        }
                                        detailValue = detail
                                        return@afterOnline
                                    }
                                    // The request body is serialized from the reason in secondArg,
                                    // the view model's password id and thirdArg.
                                    val gsonUtil = clickAttributes.gsonUtil
                                    val passwordId = clickAttributes.passwordId
                                    val requestBody = gsonUtil.toJson(
                                        AccountPasswordBody(reason, passwordId, thirdArg as String?)
                                    )
                                    val accountApi = clickAttributes.accountApi
                                    resumeLabel = 1
                                    val response = accountApi.fetchAccountPassword(requestBody, this)
                                    if (response === COROUTINE_SUSPENDED) {
                                        return COROUTINE_SUSPENDED
                                    }
                                    responseValue = response
                                }
                                1 -> {
                                    responseValue = result.getOrThrow()
                                }
                                2 -> {
                                    result.getOrThrow()
                                    return@afterDelay
                                }
                                3 -> {
                                    detailValue = result.getOrThrow()
                                    return@afterOnline
                                }
                                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            }
                            // The response is checked in this order: success, then ApiError, then
                            // NetworkFailure. Any other failure type ends without posting
                            // anything.
                            val response = responseValue as Result2<*>
                            if (response !is SuccessResult<*>) {
                                if (response is ApiError) {
                                    val errorCode = response.code
                                    // An ApiError with code 600 posts a result with code 600 and
                                    // no password, and it leaves the network state untouched.
                                    if (errorCode == 600) {
                                        snackbar.i(PasswordResult(600, null))
                                        return@finish
                                    }
                                    // Other API errors post a 404 result and set the FAILED
                                    // network state to the error's message and code.
                                    snackbar.i(PasswordResult(404, null))
                                    networkStateLiveData.i(NetworkState.FAILED.apply {
                                        message = response.message
                                        code = errorCode
                                    })
                                    return@finish
                                }
                                // A network failure also posts a 404 result but reports
                                // NETWORK_ERROR with the failure's own message and code.
                                if (response is NetworkFailure) {
                                    snackbar.i(PasswordResult(404, null))
                                    networkStateLiveData.i(NetworkState.NETWORK_ERROR.apply {
                                        message = response.message
                                        code = response.code
                                    })
                                }
                                return@finish
                            }
                            // On success, the password from the response data is posted with code
                            // 200.
                            val passwordData = response.data as AccountPassword
                            lateinit var retrievedPassword: String
                            retrievedPassword = passwordData.password
                            snackbar.i(PasswordResult(200, retrievedPassword))
                            // A timeout of 0 ends here: there is no delay and the shown password
                            // is not reset.
                            if (loginPreferences.passwordDisplayTimeout == 0) {
                                return@finish
                            }
                            // The timeout is multiplied by 1000 for the delay. Example: a timeout
                            // of 30 waits 30000 ms under label 2 before the reset.
                            val displayTimeOut = loginPreferences.passwordDisplayTimeout * 1000L
                            resumeLabel = 2
                            if (Delays.delay(displayTimeOut, this) === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                        // The shown password is cleared once the display timeout has passed.
                        LiveDataUtils.reset(snackbar)
                        return@finish
                    }
                    // Offline path: the detail arrives either directly or on resume under label 3.
                    val detail = detailValue as OfflinePasswordDetail
                    val context = clickAttributes.context
                    val resourceName = fourthArg as String?
                    val accountName = fifthArg as String?
                    val auditRequestBuilder = OneTimeRequestBuilder(Auditer::class.java).addTag("tag_auditer")
                    // The audit input records the event name, the reason, the resource and account
                    // names from fourthArg and fifthArg, and the current time in milliseconds as a
                    // string. Null values are stored as empty strings.
                    val auditData = LinkedHashMap<String, Any?>()
                    auditData["audit_name"] = "PASSWORD_RETRIEVED"
                    auditData["audit_reason"] = reason ?: ""
                    auditData["audit_resource_name"] = resourceName ?: ""
                    auditData["audit_account_name"] = accountName ?: ""
                    auditData["audit_operated_time"] = System.currentTimeMillis().toString()
                    val workData = WorkData(auditData)
                    // The work data is validated before the one-time audit request, tagged
                    // "tag_auditer", is built and enqueued with the work manager for the view
                    // model's context.
                    DataValidator.validate(workData)
                    val auditRequest = auditRequestBuilder.setInputData(workData).build()
                    WorkManagers.getInstance(context).enqueue(auditRequest)
                    lateinit var retrievedPassword: String
                    // The offline password is read from the stored detail's value holder, and the
                    // `!!` throws if that value is null. Unlike the online path, no timeout reset
                    // is scheduled.
                    retrievedPassword = detail.password.value!!
                    snackbar.i(PasswordResult(200, retrievedPassword))
                }
                return Unit
            }
            // Saves personal account details through the personal API with an encoded passphrase
            // and the three string arguments. On success it stores and publishes the JSON from
            // fifthArg, and it always publishes the response status.
            7 -> {
                val jsonObject = fifthArg as JsonObjectNode
                val viewModel = firstArg as PersonalDetailsViewModel
                val responseValue: Any?
                when (resumeLabel) {
                    0 -> {
                        result.getOrThrow()
                        val personalApi = viewModel.personalApi
                        // The passphrase stored in preferences is encoded with the key from the
                        // key provider before it is sent.
                        val passphrase = PassphraseEncoder.encode(
                            viewModel.preferences.personalPassphrase,
                            (viewModel.keyProvider as KeyProvider).getKey()
                        )
                        resumeLabel = 1
                        // The save can suspend under label 1, and the result arrives back in this
                        // branch.
                        val outcome = personalApi.saveAccountDetails(
                            passphrase,
                            secondArg as String?,
                            thirdArg as String?,
                            fourthArg as String?,
                            this
                        )
                        if (outcome === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        responseValue = outcome
                    }
                    1 -> {
                        responseValue = result.getOrThrow()
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val response = responseValue as Result2<*>
                if (response is SuccessResult<*>) {
                    val responseString: String = jsonObject.toString()
                    val scope = androidx.lifecycle.z0_2.j(viewModel)
                    // Storing the JSON string runs as a separate launched StoreBlock on the IO
                    // dispatcher, so this body does not wait for it before publishing the JSON.
                    Builders.launch(scope, IoDispatcher.instance, null, StoreBlock(24, responseString, viewModel, null), 2)
                    viewModel.accountDetailsLiveData.i(jsonObject.toString())
                }
                // The response is published whether or not it is a success, so observers also see
                // failures.
                viewModel.passwordStatusState.i(response)
                return Unit
            }
            else -> {
                // Runs a recompose loop: it registers the outer scope's job as the loop's runner
                // and installs a snapshot apply observer. It then adds the loop to the shared
                // running set, invalidates all known compositions and runs the action with the
                // parent frame clock. On normal completion or on failure, it disposes the
                // observer, clears the runner job, updates the state and unregisters the loop.
                lateinit var job: ScopeJob
                lateinit var observerHandle: ObserverHandle
                run completed@{
                    val failure: Throwable = run failed@{
                        // failed@ yields the throwable to rethrow after cleanup, while completed@
                        // jumps to the normal cleanup. Only labels 0 and 1 exist.
                        if (resumeLabel == 0) {
                            result.getOrThrow()
                            // The job comes from the receiver scope's context, and that scope was
                            // stored in fourthArg by create.
                            job = Builders.jobOf((fourthArg as Scope).scopeContext())
                            val loop = secondArg as RecomposeLoop
                            // Starting is refused under the state lock: a recorded close cause is
                            // rethrown, a state at or below ShuttingDown throws, and an existing
                            // runner job throws, so only one runner is set at a time.
                            synchronized(loop.stateLock) {
                                val closeCause = loop.closeCause
                                if (closeCause != null) {
                                    throw closeCause
                                }
                                if ((loop.stateFlow.value as LoopState).compareTo(LoopState.ShuttingDown) <= 0) {
                                    throw IllegalStateException("Recomposer shut down")
                                }
                                if (loop.runnerJob != null) {
                                    throw IllegalStateException("Recomposer already running")
                                }
                                loop.runnerJob = job
                                loop.updateStateLocked()
                            }
                            // The global snapshot is advanced before the apply observer is added
                            // to the global list under its lock. The handle returned here is
                            // disposed on both exit paths.
                            val observer = ObserverBlock(secondArg as RecomposeLoop, 12)
                            GlobalSnapshots.advance(GlobalSnapshots.EMPTY_ACTION)
                            synchronized(GlobalSnapshots.lock) {
                                GlobalSnapshots.applyObservers = GlobalSnapshots.applyObservers + observer
                            }
                            observerHandle = ObserverHandle(observer, 12)
                            val loopInfo = (secondArg as RecomposeLoop).loopInfo
                            // Appends this loop to the shared running set with a compare-and-set retry.
                            do {
                                // When loopInfo is already present, updated stays identical to
                                // current and the loop exits without writing. Otherwise a new set
                                // is built and the compare-and-set is retried until no other
                                // writer has replaced the value meanwhile.
                                val running = RecomposeLoop.runningLoops
                                var current: Any? = running.value
                                var updated = current as LinkedSet
                                val end = EndMarker.INSTANCE
                                val links = updated.links
                                if (!links.containsKey(loopInfo)) {
                                    // In an empty set, loopInfo becomes both the first and the
                                    // last element, with end markers on both sides.
                                    if (updated.isEmpty()) {
                                        val newLinks = links.put(loopInfo, Links(end, end))
                                        updated = LinkedSet(loopInfo, loopInfo, newLinks)
                                    } else {
                                        // Otherwise the old last element's next link is pointed at
                                        // loopInfo, which is linked back to that element and
                                        // forward to the end marker before becoming the new last
                                        // element.
                                        val last = updated.lastElement
                                        val lastLinks = links[last]!!
                                        val previous = (lastLinks as Links).previous
                                        val newLinks = links.put(last, Links(previous, loopInfo)).put(loopInfo, Links(last, end))
                                        updated = LinkedSet(updated.firstElement, loopInfo, newLinks)
                                    }
                                }
                                if (current === updated) {
                                    break
                                }
                                // A null current value is replaced by Symbols.NULL before the
                                // compare-and-set.
                                val nullSymbol = Symbols.NULL
                                if (current == null) {
                                    current = nullSymbol
                                }
                            } while (!running.compareAndSet(current, updated))
                            val scopeResult = try {
                                val knownLoop = secondArg as RecomposeLoop
                                // The known compositions are copied under the state lock but
                                // invalidated outside it, so every composition is marked for
                                // recomposition before the loop runs.
                                val compositions = synchronized(knownLoop.stateLock) {
                                    knownLoop.knownCompositionsLocked()
                                }
                                val size = compositions.size
                                for (i in 0 until size) {
                                    (compositions[i] as TrackedComposition).invalidateAll()
                                }
                                val action = thirdArg as RecomposeAction
                                val frameClock = fifthArg as ParentFrameClock
                                val block = ScopedBlock(action, frameClock, null, 8)
                                // The job and the observer handle are saved in fourthArg and
                                // firstArg, because label 1 must clean them up after the scope
                                // resumes.
                                fourthArg = job
                                firstArg = observerHandle
                                resumeLabel = 1
                                // Any throwable while invalidating or starting the scope goes
                                // through the failed path, so cleanup also runs when startup
                                // fails.
                                ScopeRunner.runScope(block, this)
                            } catch (e: Throwable) {
                                return@failed e
                            }
                            if (scopeResult === COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                            return@completed
                        } else {
                            // Resuming at label 1 restores the handle and job. A failed result
                            // also goes through the cleanup before it is rethrown.
                            if (resumeLabel != 1) {
                                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                            }
                            observerHandle = firstArg as ObserverHandle
                            job = fourthArg as ScopeJob
                            try {
                                result.getOrThrow()
                                return@completed
                            } catch (e: Throwable) {
                                return@failed e
                            }
                        }
                    }
                    // The runner job is cleared only if it is still this run's job, so a newer
                    // runner is left in place, and the state is recomputed under the lock either
                    // way.
                    observerHandle.dispose()
                    val loop = secondArg as RecomposeLoop
                    synchronized(loop.stateLock) {
                        if (loop.runnerJob === job) {
                            loop.runnerJob = null
                        }
                        loop.updateStateLocked()
                    }
                    LoopInfo.unregister((secondArg as RecomposeLoop).loopInfo)
                    // The original failure is rethrown only after the observer is disposed and the
                    // loop is unregistered.
                    throw failure
                }
                // Normal completion performs the same cleanup as the failure path and then returns
                // Unit.
                observerHandle.dispose()
                val loop = secondArg as RecomposeLoop
                synchronized(loop.stateLock) {
                    if (loop.runnerJob === job) {
                        loop.runnerJob = null
                    }
                    loop.updateStateLocked()
                }
                LoopInfo.unregister((secondArg as RecomposeLoop).loopInfo)
                return Unit
            }
        }
    }
}
