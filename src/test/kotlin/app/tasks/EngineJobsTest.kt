/*
 * Checks the engine and reconnect jobs that TaskRunner runs by id, asserting state, emitted events
 * and the running thread. Work that reaches the EventLoop is awaited with drainLoop before the
 * asserts.
 */
package app.tasks

import callbacks.CallbackTask
import engine.*
import eventloop.EventLoop
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import packets.EnginePacket
import reconnect.ConnectionManager
import reconnect.ReconnectTask
import transports.PollTransport
import transports.SocketTransport

/** Waits out the event loop's next turns. */
fun drainLoop() = repeat(5) {
    // A marker queued behind pending work runs only after it, because the loop is one thread
    // taking from a FIFO queue. Five rounds also cover work that queues more work.
    val turn = CountDownLatch(1)
    EventLoop.enqueue { turn.countDown() }
    assertTrue(turn.await(5, SECONDS))
}

@RunWith(RobolectricTestRunner::class)
class EngineJobsTest {
    /**
     * JUnit makes a new instance per test, so the list starts empty. It is thread-safe because
     * listeners also run on the loop thread.
     */
    private val events = CopyOnWriteArrayList<Any?>()

    @Test
    fun reconnectOpensOnTheLoopAndReportsTheOutcome() {
        var thread = ""
        val error = IOException()
        for (works in listOf(true, false)) {
            events.clear()
            val manager = ConnectionManager { thread = Thread.currentThread().name; if (!works) throw error }
            for (event in listOf("reconnect_attempt", "reconnect", "reconnect_error")) manager.on(event) { events += event to it[0] }
            // Starting at 2 makes both paths visible: success reports 2 and resets to 0, and
            // failure increments to 3.
            manager.backoff.attempts = 2
            TaskRunner(ReconnectTask(manager), 3).run()
            drainLoop()
            val outcome = if (works) "reconnect" to 2 else "reconnect_error" to error
            assertEquals(listOf("reconnect_attempt" to 2, outcome), events)
            assertEquals(if (works) 0 else 3, manager.backoff.attempts)
            assertEquals("EventLoop", thread)
        }
        thread = ""
        val skipped = ConnectionManager { thread = "opened" }
        // The flag is set from inside the reconnect_attempt listener, so it must be read after
        // that event for connect to be skipped.
        skipped.on("reconnect_attempt") { skipped.skipReconnect = true }
        TaskRunner(ReconnectTask(skipped), 3).run()
        drainLoop()
        assertEquals("", thread)
    }

    @Test
    fun pingTimeoutClosesAnOpenClientOnce() {
        val client = EngineClient().apply { readyState = 2; writeBuffer += EnginePacket("ping", null) }
        client.on("close") { events.add(it.toList()) }
        // Running twice checks that a closed client is not closed or reported again.
        repeat(2) { TaskRunner(PingTimeoutTask(client), 5).run() }
        assertEquals(listOf(listOf("ping timeout", null)), events)
        assertEquals(4, client.readyState)
        assertTrue(client.writeBuffer.isEmpty())
    }

    @Test
    fun upgradeSwitchesToTheProbedTransportUnlessFailedOrClosed() {
        val probed = SocketTransport { events += it }
        val client = EngineClient().apply { readyState = 2; upgrading = true; writeBuffer += EnginePacket("message", "hi") }
        client.on("upgrade") { events += it[0] }
        val probe = UpgradeProbe(client, arrayOf(probed), booleanArrayOf(false), arrayOf(Runnable { events += "cleanup" }))
        EventLoop.enqueue(TaskRunner(DeferredRunnable(probe), 6))
        // Lets the drain task queued by send run. The drain listener from setTransport then
        // flushes the buffer, encoded as 4 for message followed by hi.
        drainLoop()
        // The upgrade packet goes first; the buffer follows once the transport drains.
        assertEquals(listOf("cleanup", "5", probed, "4hi"), events)
        assertSame(probed, client.transport)
        assertNull(probe.transport[0])
        assertFalse(client.upgrading)
        assertTrue(client.writeBuffer.isEmpty())

        // A failed probe on an open client and an unfailed probe on a closed client must both be
        // ignored; running the cleanup would fail the test.
        for ((failed, state) in listOf(true to 2, false to 4)) {
            val other = EngineClient().apply { readyState = state }
            TaskRunner(DeferredRunnable(UpgradeProbe(other, arrayOf(probed), booleanArrayOf(failed), arrayOf(Runnable { fail() }))), 6).run()
            assertNull(other.transport)
        }
    }

    @Test
    fun deferredPollTransportDrainsAtOnceOnThisThread() {
        val transport = PollTransport()
        transport.on("drain") { events += Thread.currentThread() }
        // Id 8 must run the wrapped id-7 runner at once on the calling thread, not through the
        // loop.
        TaskRunner(DeferredRunnable(TaskRunner(transport, 7)), 8).run()
        assertTrue(transport.writable)
        assertEquals(listOf(Thread.currentThread()), events)
    }

    @Test
    fun socketTransportCloses() {
        val transport = SocketTransport {}
        transport.on("close") { events += "close" }
        // Id 9 gets the transport inside a CallbackTask and must mark it closed (state 3),
        // emitting close once.
        TaskRunner(CallbackTask(transport, 9), 9).run()
        assertEquals(3, transport.readyState)
        assertEquals(listOf("close"), events)
    }

    @Test
    fun socketTransportWritesThenDrainsOnTheLoop() {
        val transport = SocketTransport { events += it }
        transport.on("drain") { events += "drain" }
        transport.send(arrayOf(EnginePacket("message", "a"), EnginePacket("ping", null)))
        // Writes are synchronous: message's index 4 plus data a gives 4a, and ping's index 2 with
        // null data gives 2 alone.
        assertEquals(listOf("4a", "2"), events)
        assertFalse(transport.writable)
        // The drain task that send queued restores writable and emits drain.
        drainLoop()
        assertTrue(transport.writable)
        assertEquals(listOf("4a", "2", "drain"), events)
    }
}
