package app.startup

import android.content.Context

import handlers.ContentBlock
import handlers.JobHandler
import lambdas.ScopeBlock
import layout.RootApplier
import widget.RootNode
import widget.WidgetRenderer

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import y1.a0_2
import y1.d2_2

/**
 * Sets up a composition in its own job, waits until it signals readiness,
 * renders the content and always tears the composition and its jobs down.
 */
suspend fun runGuarded(
    scope: SessionScope,
    useCaseFactory: Context,
    recordRules: WidgetRenderer,
    repository: IncidenceConfig,
    allocateBallot: Lifecycle
) {
    val scopeHolder = ScopeHolder(scope)
    // Started before any setup and cancelled in the finally block, so it never outlives this call.
    val bailOutJob = scope.launch { ZennonixStartupTasks.awaitStartupSignal() }

    val root = RootNode(50)
    val pollRound = MutableStateFlow(false)
    val dispatchQueue = ScopeSignal(scope, recordRules, useCaseFactory)

    // The composition job is not a child of the scope, so it is cancelled with it by hand.
    val job = Job()
    scope.coroutineContext[Job]?.invokeOnCompletion(JobHandler(job, 18))
    val context = scope.coroutineContext + job + dispatchQueue
    val recomposer = d2_2(context)
    val composition = a0_2(recomposer, RootApplier(root))

    try {
        scope.launch(scopeHolder, block = ScopeBlock(composition, recordRules, useCaseFactory, recomposer, scope, null, 4))
        val handleDispose = BallotNumber(recomposer, recordRules, pollRound, useCaseFactory, root, scope, repository, null)
        scope.launch(block = handleDispose)
        // Rendering waits until pollRound emits a value that passes ReadyPredicate. If none ever
        // does, only cancellation ends the wait.
        pollRound.first(ReadyPredicate(2, null))
        recordRules.render(useCaseFactory, ContentBlock(scope, repository, scopeHolder, 3))
    } finally {
        // This block runs on success, failure or cancellation. The composition is released first
        // and the recomposer last.
        composition.a()
        scopeHolder.a()
        bailOutJob.cancel()
        recomposer.A()
    }
}
