/*
 * Checks further TaskRunner ids against small targets, mostly asserting the state or log output
 * left behind. Robolectric supplies PowerManager and ShadowLog. The scheduler test intercepts
 * executor hand-offs so it controls when drainers run.
 */
package app.tasks

import android.os.PowerManager
import apiclient.*
import callbacks.CallbackPayload
import com.bumptech.glide.m_2
import com.google.firebase.messaging.r
import com.google.firebase.messaging.u_2
import completion.*
import controllers.StateController
import java.io.IOException
import java.util.concurrent.*
import java.util.logging.*
import media.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import parsers.StreamParser
import power.WakeLockWrapper
import refs.CleanupReference
import scheduling.Scheduler

@RunWith(RobolectricTestRunner::class)
class OtherJobsTest {
    @Test
    fun wakeLockIsForceReleasedOnlyWhenHeld() {
        val power = RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)!!
        for (tag in listOf("idle", "held")) {
            val lock = WakeLockWrapper(power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag), tag)
            // Wake locks are reference-counted by default, so two acquires need two releases; the
            // run must loop until isHeld is false.
            if (tag == "held") repeat(2) { lock.wakeLock.acquire() }
            TaskRunner(lock, 1).run()
            assertFalse(lock.isHeld())
        }
        assertEquals("held ** IS FORCE-RELEASED ON TIMEOUT **", ShadowLog.getLogsForTag("WakeLock").single().msg)
    }

    @Test
    fun listenerEntryFiresItsCallback() {
        var fired = 0
        // The handler counts every method called on the proxy, so the run must make exactly one
        // call.
        TaskRunner(ListenerEntry(proxy<CompletionCallback> { _, _ -> fired++ }), 2).run()
        assertEquals(1, fired)
    }

    @Test
    fun periodReleasesBuffersSessionAndParser() {
        val owner = Any()
        val session = Session(owner, "other")
        // The second buffer has no session, which covers the branch with nothing to release.
        val buffers = arrayOf(SampleBuffer(session, owner, "info"), SampleBuffer(null, null, null))
        buffers.forEach { it.samples += ByteArray(1); it.format = "format" }
        val parser = StreamParser(ByteArray(1))
        val holder = ExtractorHolder(parser, "input")
        TaskRunner(StreamPeriod(buffers, holder), 4).run()
        assertTrue(buffers.all { it.samples.isEmpty() && it.format == null && it.session == null && it.sessionInfo == null })
        assertEquals(setOf("other"), session.owners)
        assertNull(parser.buffer)
        assertNull(holder.parser)
        assertNull(holder.input)
        holder.input = "input"
        // This time there are no buffers and the parser is null, yet input must still be cleared.
        TaskRunner(StreamPeriod(arrayOf(), holder), 4).run()
        assertNull(holder.input)
    }

    @Test
    fun stateIsReset() {
        val controller = StateController().apply { setState(3) }
        TaskRunner(controller, 12).run()
        assertEquals(0, controller.state)
    }

    @Test
    fun requestManagerRegistersWithItsLifecycle() {
        val manager = m_2(m_2.Lifecycle())
        TaskRunner(manager, 19).run()
        // The manager must register itself in its lifecycle's listener set.
        assertTrue(manager in manager.c.listeners)
    }

    @Test
    fun timeoutFailsTheSourceOnce() {
        val source = CompletionSource()
        TaskRunner(source, 21).run()
        val error = source.error as IOException
        assertEquals("TIMEOUT", error.message)
        // The second run must neither replace the error nor log again, because trySetError returns
        // false once an error is set.
        TaskRunner(source, 21).run()
        assertSame(error, source.error)
        assertEquals(1, ShadowLog.getLogsForTag("Rpc").size)
    }

    @Test
    fun schedulerDrainsItsTasksAndHandsOnAfterAFailure() {
        val handed = mutableListOf<Runnable>()
        // execute only records each runner, so the test chooses when a drainer runs and can count
        // hand-offs.
        val executor = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun execute(command: Runnable) { handed += command }
        }
        val lines = mutableListOf<String>()
        // TaskLog writes at FINE, below the default INFO, so the logger level is lowered to
        // capture those lines.
        Scheduler.logger.level = Level.FINE
        Scheduler.logger.addHandler(object : StreamHandler() {
            override fun publish(record: LogRecord) { lines += record.message }
        })
        val scheduler = Scheduler(Scheduler.Backend(executor))
        val queue = Scheduler.Queue("q")
        for (name in listOf("a", "b")) scheduler.schedule(queue, Scheduler.Task(name) { lines += name })
        // One drainer runs both a and b. Because lines[4] is b, two log lines fall between a's
        // output and b's.
        handed[0].run()
        // The count is still 2, because a drain that ends normally hands nothing on.
        assertEquals(2, handed.size)
        assertEquals(listOf("q starting: a", "a"), lines.take(2))
        assertEquals("b", lines[4])
        val error = IllegalStateException()
        scheduler.schedule(queue, Scheduler.Task("c") { throw error })
        // Scheduling c added a third runner. The failing drainer rethrows c's error unchanged and
        // hands on a fourth.
        assertSame(error, assertThrows(IllegalStateException::class.java) { handed[0].run() })
        assertEquals(4, handed.size)
        // Durations round to the nearest unit: for example 1_500_000 ns gives (1_500_000 +
        // 500_000) / 1_000_000 = 2 ms.
        assertTrue(lines.last().matches(Regex("q failed a run in \\d+ (µs|ms|s): c")))
    }

    @Test
    fun apiClientConnectsThenSignsOut() {
        val connection = ApiConnection(RemoteClient())
        TaskRunner(connection, 23).run()
        assertTrue(connection.client.isConnected)
        // Id 24 gets the connection inside r and must disconnect with a reason naming the client's
        // class.
        TaskRunner(r(connection), 24).run()
        assertFalse(connection.client.isConnected)
        assertEquals("apiclient.RemoteClient disconnecting because it was signed out.", connection.client.disconnectReason)
    }

    @Test
    fun callbackRunnerThrows() {
        // Uses the constructor that takes a CallbackPayload instead of an id; the run must throw
        // NullPointerException.
        assertThrows(NullPointerException::class.java) { TaskRunner(ConnectionHandler(), CallbackPayload()).run() }
    }

    @Test
    fun cleanerLoopCleansUpEnqueuedReferences() {
        val cleaner = u_2()
        val cleaned = CountDownLatch(1)
        // enqueue puts the reference on the queue directly, so no garbage collection is needed.
        CleanupReference(Any(), cleaner.d) { cleaned.countDown() }.enqueue()
        // The thread is a daemon, so the cleaner loop blocking on the queue cannot keep the JVM
        // alive.
        Thread(TaskRunner(cleaner, 27)).apply { isDaemon = true }.start()
        assertTrue(cleaned.await(5, TimeUnit.SECONDS))
    }
}
