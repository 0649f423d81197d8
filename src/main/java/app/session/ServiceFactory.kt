package app.session

import android.content.Context
import callbacks.ResettableListener
import collection.GrowableArray
import collection.HashTable
import collection.ScatterDefaults
import com.calvodex.pam360.util.ResourceType
import components.DependencyContainer
import components.InstanceFactory
import crypto.EngineFactory
import events.EventSink
import integrations.IntegrationClient
import integrations.IntegrationContext
import integrations.IntegrationSettings
import logging.EventLogger
import model.IntPair
import platform.PlatformInfo
import platform.PlatformService
import resources.ResourceTypeLookup
import timeout.TimeoutNode
import timeout.WatchdogThread
import transport.TransportConfig
import transport.TransportOptions
import transport.TransportProviderFactory
import transport.TransportRegistry
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.concurrent.TimeUnit
import javax.crypto.KeyAgreement

/**
 * Factory whose create() output depends on kind; the no-argument constructor uses kind 17, which
 * create() handles in its else branch.
 */
public class ServiceFactory(@JvmField val kind: Int) : EngineFactory, ResettableListener, InstanceFactory, EventSink {

    constructor() : this(17) {
        GrowableArray(16)
        val emptyGroup = ScatterDefaults.emptyGroup
        HashTable()
    }

    /**
     * Returns a KeyAgreement for algorithm str, taken from the given provider, or from the default
     * provider lookup when provider is null.
     */
    @Throws(NoSuchAlgorithmException::class)
    public override fun createEngine(str: String, provider: Provider?): Any =
        if (provider == null) {
            KeyAgreement.getInstance(str)
        } else {
            KeyAgreement.getInstance(str, provider)
        }

    // A straight edge: the path runs along the whole length.
    public fun appendEdge(length: Float, center: Float, interpolation: Float, path: PathBuilder) {
        path.lineTo(length, 0.0f)
    }

    public override fun reset() { 
    }

    public override fun onEvent(type: Int, payload: Any?) { 
    }

    /**
     * Each branch reads its dependencies from container; a lookup that returns another type, or
     * null, makes the cast throw.
     */
    public override fun create(container: DependencyContainer): Any? =
        when (kind) {
            5 -> {
                val platformInfo = container.get(PlatformInfo::class.java) as PlatformInfo
                val integrationSettings = container.get(IntegrationSettings::class.java) as IntegrationSettings
                val integrationContext = container.get(IntegrationContext::class.java) as IntegrationContext
                PlatformService(platformInfo, integrationSettings, integrationContext)
            }
            15 -> {
                val integrationContext = container.get(IntegrationContext::class.java) as IntegrationContext
                synchronized(TransportRegistry::class.java) {
                    // Bit 1 and bit 2 each mark a required property as set; only when both are set
                    // (value 3) does the exception not fire.
                    val byte = 1 or 2
                    if (byte != 3) {
                        val sb = StringBuilder()
                        if ((byte and 1) == 0) {
                            sb.append(" enableFirelog")
                        }
                        if ((byte and 2) == 0) {
                            sb.append(" firelogEventType")
                        }
                        throw IllegalStateException("Missing required properties:".plus(sb.toString()))
                    }
                    val config = TransportConfig()
                    // This re-enters the monitor already held on the same class, which a JVM
                    // monitor allows without blocking.
                    synchronized(TransportRegistry::class.java) {
                        // The default provider is created once, under the lock, so concurrent
                        // callers share a single instance.
                        if (TransportRegistry.defaultProvider == null) {
                            TransportRegistry.defaultProvider = TransportProviderFactory(0)
                        }
                        TransportRegistry.defaultProvider.create(config) as TransportOptions
                    }
                }
                // Kind 15 returns EventLogger(0); the transport block runs for its effect on
                // TransportRegistry.defaultProvider.
                EventLogger(0)
            }
            else -> {
                val sharedState = IntegrationClient.sharedState
                val context = container.get(Context::class.java) as Context
                IntegrationClient(context)
            }
        }

    companion object {
        /**
         * Volatile so a value written by one thread is seen by others.
         */
        @Volatile
        @JvmField
        public var instance: ServiceFactory? = null

        @JvmStatic
        public fun combinePairs(factory: ServiceFactory, rows: List<Int>, columns: List<Int>) {
            // Builds every (row, column) pair; rows [1, 2] and columns [3] give (1, 3) and (2, 3).
            val pairs = ArrayList<IntPair>()
            for (row in rows) {
                pairs.addAll(columns.map { column -> IntPair(row, column) })
            }
            pairs.toSet()
        }

        /**
         * Computes when [node] times out and adds it to the heap watched by the watchdog thread.
         */
        @JvmStatic
        public fun schedule(node: TimeoutNode) {
            val heap = TimeoutNode.heap
            // Start the watchdog thread on first use.
            if (TimeoutNode.head == null) {
                TimeoutNode.head = TimeoutNode()
                val thread = WatchdogThread("Okio Watchdog")
                // A daemon thread does not keep the JVM alive on its own.
                thread.isDaemon = true
                thread.start()
            }

            val now = System.nanoTime()
            val timeoutNanos = node.timeoutNanos
            val hasDeadline = node.hasDeadline
            // Example: with a 5 s timeout and a deadline 2 s away, timeoutAt is now + 2 s.
            if (timeoutNanos != 0L && hasDeadline) {
                // If the node has a timeout and a deadline, use whichever comes first.
                node.timeoutAt = now + minOf(timeoutNanos, node.deadlineNanoTime() - now)
            } else if (timeoutNanos != 0L) {
                node.timeoutAt = now + timeoutNanos
            } else if (hasDeadline) {
                node.timeoutAt = node.deadlineNanoTime()
            } else {
                // A node with neither a timeout nor a deadline must not be scheduled.
                throw AssertionError()
            }

            // Append the node to the heap, doubling its array when it is full.
            val nodeCount = heap.size + 1
            heap.size = nodeCount
            val nodes = heap.nodes as Array<TimeoutNode?>
            // Slot 0 is never used, so an array of size 8 holds nodes 1 to 7; adding the 8th
            // doubles it to 16.
            if (nodeCount == nodes.size) {
                val grown = arrayOfNulls<TimeoutNode>(nodeCount * 2)
                nodes.copyInto(grown)
                heap.nodes = grown
            }
            heap.insertAt(nodeCount, node)
            // Wake the watchdog when this node is now the earliest timeout.
            if (node.index == 1) TimeoutNode.condition.signal()
        }

        /**
         * Waits for the earliest node to time out and removes it from the heap. Returns null if
         * nothing timed out while waiting, or the head node if the heap stayed empty for the idle timeout.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeNext(): TimeoutNode? {
            val heap = TimeoutNode.heap
            // With slot 0 unused, slot 1 holds the earliest node.
            val min = (heap.nodes as Array<TimeoutNode?>)[1]
            if (min == null) {
                // The heap is empty: wait for a node to be scheduled or for the idle timeout.
                val loopStartNanos = System.nanoTime()
                TimeoutNode.condition.await(TimeoutNode.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                // Elapsed time is measured rather than trusting await, which can return early on a
                // signal; returning head tells the caller the heap stayed idle.
                return if ((heap.nodes as Array<TimeoutNode?>)[1] == null && System.nanoTime() - loopStartNanos >= TimeoutNode.idleTimeoutNanos) {
                    TimeoutNode.head
                } else {
                    null
                }
            }
            val nanosRemain = min.timeoutAt - System.nanoTime()
            when {
                nanosRemain > 0L -> {
                    // Not timed out yet: wait until it is.
                    TimeoutNode.condition.await(nanosRemain, TimeUnit.NANOSECONDS)
                    // Returning null makes the caller check again, since an earlier node may have
                    // been scheduled while waiting.
                    return null
                }

                else -> {
                    // Timed out: remove the node from the heap and mark it.
                    heap.remove(min)
                    min.state = 2
                    return min
                }
            }
        }
    }
}
