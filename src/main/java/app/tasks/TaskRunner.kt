/*
 * Runs one of many unrelated jobs on an untyped payload, picked by an integer id, and each branch
 * casts the payload to the type it expects. The jobs cover transport events (drain, close, ping
 * timeout, upgrade, reconnect attempt), media buffer release, wake lock timeout, Android view
 * refreshes, an auto-scroll step, a scheduler drain loop and a reference-queue cleanup loop. Some
 * branches chain runners: id 11 enqueues an id 10 runner that wraps itself, id 8 runs a wrapped
 * runner inline, id 17 reposts itself on animation, and id 22 resubmits itself when a task throws.
 * Each id must be given the payload type its branch casts to, or the cast throws
 * ClassCastException.
 */
package app.tasks

import actions.ActionTask
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.P
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.u0_2
import androidx.viewpager.widget.ViewPager
import apiclient.ApiConnection
import apiclient.ConnectionHandler
import callbacks.CallbackPayload
import callbacks.CallbackTask
import com.bumptech.glide.m_2
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.r
import com.google.firebase.messaging.u_2
import completion.CompletionCallback
import completion.CompletionSource
import completion.ListenerEntry
import controllers.StateController
import display.TextHolder
import engine.DeferredRunnable
import engine.EngineClient
import engine.PingTimeoutTask
import engine.UpgradeProbe
import eventloop.EventLoop
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.logging.Level
import logs.TaskLog
import media.StreamPeriod
import menus.PanelMenu
import packets.EnginePacket
import power.WakeLockWrapper
import reconnect.ConnectionManager
import reconnect.ReconnectTask
import refs.CleanupReference
import scheduling.Scheduler
import transports.PollTransport
import transports.SocketTransport

/**
 * Runnable that performs one of several small jobs on [payload], chosen by [taskId].
 */
class TaskRunner(val payload: Any, val taskId: Int) : Runnable {
    /**
     * Ignores listener and stores the payload with taskId fixed at 25.
     */
    constructor(listener: ConnectionHandler, payload: CallbackPayload) : this(payload, 25)

    /**
     * Any taskId outside 0 to 26 falls through to the else branch, which blocks its thread
     * indefinitely.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                (payload as TextHolder).view.let {
                    // Reads the current text and assigns it back, so the view goes through setText
                    // again with unchanged content.
                    val text = (it as TextView).text
                    it.text = text
                }
            }

            1 -> {
                val wakeLock = payload as WakeLockWrapper
                // The held check, the forced release and the recheck all happen under the
                // wrapper's lock, so no other thread can acquire or release between them.
                synchronized(wakeLock.lock) {
                    if (!wakeLock.isHeld()) {
                        return
                    }
                    Log.e("WakeLock", wakeLock.tag + " ** IS FORCE-RELEASED ON TIMEOUT **")
                    wakeLock.forceRelease()
                    // If the lock is still held after the forced release, heldCount is set to 1
                    // and waiters are notified.
                    if (!wakeLock.isHeld()) {
                        return
                    }
                    wakeLock.heldCount = 1
                    wakeLock.notifyWaiters()
                    return
                }
            }

            2 -> {
                (payload as ListenerEntry).let {
                    // The callback fires while the entry's lock is held, so a caller that
                    // synchronizes on the same lock cannot run at the same time.
                    synchronized(it.lock) {
                        (it.listener as CompletionCallback).fire()
                        return
                    }
                }
            }

            3 -> {
                val task = payload as ReconnectTask
                // skipReconnect is checked again after emit, because listeners of
                // reconnect_attempt run inside emit and may set it.
                if (task.manager.skipReconnect) {
                    return
                }
                ConnectionManager.logger.fine("attempting reconnect")
                // The event carries the current backoff attempt count.
                task.manager.emit(
                    "reconnect_attempt", task.manager.backoff.attempts
                )
                if (task.manager.skipReconnect) {
                    return
                } else {
                    // The follow-up is wrapped in a CallbackTask with id 4 and dispatched through
                    // the event loop as an ActionTask with id 8 on the manager.
                    val callback = CallbackTask(this, 4)
                    EventLoop.dispatch(ActionTask(8, task.manager, callback))
                    return
                }
            }

            4 -> {
                val group = payload as StreamPeriod
                // Every sample buffer is reset, and its session, if present, is released before
                // the buffer's references to it are cleared.
                for (i in group.sampleBuffers.indices) {
                    val buffer = group.sampleBuffers[i]
                    buffer.reset(true)
                    // Release the buffer's session, if any, and forget it
                    val session = buffer.session
                    if (session != null) {
                        session.release(buffer.sessionOwner)
                        buffer.session = null
                        buffer.sessionInfo = null
                    }
                }
                val holder = group.extractorHolder

                // The parser is released only if one is set, and the input is cleared in every
                // case.
                holder.parser?.let {
                    it.release()
                    holder.parser = null
                }
                holder.input = null
                return
            }

            5 -> {
                val client = (payload as PingTimeoutTask).client
                // A client already at readyState 4 is left alone, so a late timeout does not close
                // it a second time.
                if (client.readyState == 4) {
                    return
                }
                client.onClose("ping timeout", null)
                return
            }

            6 -> {
                val probe = (payload as DeferredRunnable).target as UpgradeProbe

                // The upgrade stops if the probe already flagged a failure or the client is at
                // readyState 4.
                if (probe.failed[0]) {
                    return
                }
                if (4 == probe.client.readyState) {
                    return
                }
                EngineClient.logger.fine("changing transport and sending upgrade packet")
                // Cleanup runs before the client switches to the probed transport.
                probe.cleanup[0].run()
                EngineClient.setTransport(
                    probe.client, probe.transport[0]
                )
                val packet = EnginePacket("upgrade", null)
                val transport = probe.transport[0]
                // The upgrade packet goes through the event loop as a one-element array, in an
                // ActionTask with id 16.
                EventLoop.dispatch(
                    ActionTask(16, transport, arrayOf(packet))
                )
                probe.client.emit(
                    "upgrade", probe.transport[0]
                )
                // After the upgrade event, the probe drops its transport reference and upgrading
                // is cleared before flush runs.
                probe.transport[0] = null
                probe.client.upgrading = false
                probe.client.flush()
                return
            }

            7 -> {
                val transport = payload as PollTransport
                // Marks the polling transport writable before emitting drain, so listeners that
                // react to drain see it writable.
                transport.writable = true
                transport.emit("drain")
                return
            }

            8 -> {
                val runner = (payload as DeferredRunnable).target as TaskRunner
                // Runs the wrapped runner synchronously on the current thread, not by posting it.
                runner.run()
                return
            }

            9 -> {
                val transport = (payload as CallbackTask).target as SocketTransport
                // Sets readyState to 3 before emitting close, so close listeners see the new
                // state.
                transport.readyState = 3
                transport.emit("close")
                return
            }

            10 -> {
                // The payload here is the id 11 runner, so its own payload must be a
                // SocketTransport.
                val transport = (payload as TaskRunner).payload as SocketTransport
                transport.writable = true
                transport.emit("drain")
                return
            }

            11 -> {
                // Defers the drain step: the new runner, with id 10, wraps this one and reaches
                // the transport through this.payload.
                EventLoop.enqueue(TaskRunner(this, 10))
                return
            }

            12 -> {
                (payload as StateController).setState(0)
                return
            }

            13 -> {
                (payload as P).let {
                    // Item updates on a PanelMenu are suspended while the menu is rebuilt and
                    // resumed in finally, so they come back on even if a callback throws.
                    val callback = it.b
                    val menu = it.v()
                    val builder = menu as? PanelMenu
                    if (builder != null) {
                        builder.suspendItemUpdates()
                    }
                    try {
                        menu.clear()
                        // If either the create or the prepare callback returns false, the menu is
                        // cleared again and left empty.
                        if (!callback.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu) || !callback.onPreparePanel(
                                Window.FEATURE_OPTIONS_PANEL, null, menu
                            )
                        ) {
                            menu.clear()
                        }
                    } finally {
                        if (builder != null) {
                            builder.resumeItemUpdates()
                        }
                    }
                    return
                }
            }

            14 -> {
                val popup = payload as u0_2
                popup.l = null
                popup.drawableStateChanged()
                return
            }

            15 -> {
                val searchView = payload as SearchView.SearchAutoComplete
                // The soft keyboard is requested only while f is set, and f is then cleared, so a
                // repeated run does nothing.
                if (searchView.f) {
                    val imm = searchView.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchView, 0)
                    searchView.f = false
                    return
                }
                return
            }

            16 -> {
                val toolbar = payload as Toolbar
                toolbar.u()
                return
            }

            17 -> {
                (payload as androidx.core.widget.c_2).let {
                    val target = it.c
                    val re = it.a
                    // The step stops as soon as o is false. Clearing o in the checks below ends
                    // the self-reposting loop.
                    if (!it.o) {
                        return
                    }
                    // On the first step after m is set, m is cleared and re.e, re.f, re.g and re.h
                    // are reset, using the current animation time for re.e and re.f.
                    if (it.m) {
                        it.m = false
                        val e = AnimationUtils.currentAnimationTimeMillis()
                        re.e = e
                        re.g = -1L
                        re.f = e
                        re.h = 0.5f
                    }
                    // Scrolling continues only while re.g is not set or its window re.g + re.i has
                    // not passed, and only if it.e() returns true.
                    if (re.g <= 0 || AnimationUtils.currentAnimationTimeMillis() <= re.g + re.i) {
                        if (!it.e()) {
                            it.o = false
                            return
                        }
                    } else {
                        it.o = false
                        return
                    }
                    // Only one ACTION_CANCEL is sent per n flag. The event is recycled right after
                    // the target has handled it.
                    if (it.n) {
                        it.n = false
                        val uptime = SystemClock.uptimeMillis()
                        // ACTION_CANCEL so the list drops any pending touch state
                        val cancel = MotionEvent.obtain(
                            uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0
                        )
                        target.onTouchEvent(cancel)
                        cancel.recycle()
                    }
                    if (re.f == 0L) {
                        throw RuntimeException("Cannot compute scroll delta before calling start()")
                    }
                    val currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis()
                    val ramp = re.a(currentAnimationTimeMillis)
                    val elapsed = currentAnimationTimeMillis - re.f
                    re.f = currentAnimationTimeMillis
                    // The factor 4r - 4r² is 0 at ramp 0 and 1 and peaks at ramp 0.5. For example,
                    // ramp 0.5 gives 1, so 16 ms elapsed with re.d of 2 scrolls by 32.
                    val available = (elapsed * (ramp * 4.0f + -4.0f * ramp * ramp) * re.d).toInt()
                    it.q.scrollListBy(available)
                    // Reposts this runner for the next animation frame, so each step computes its
                    // delta from the time stored in re.f by the step before.
                    target.postOnAnimation(this)
                    return
                }
            }

            18 -> {
                val pager: ViewPager = payload as im.crisp.client.internal.z.f_2
                // Scroll state is set to 0 before populate runs.
                pager.setScrollState(0)
                pager.populate()
                return
            }

            19 -> {
                val target = payload as m_2
                target.c.j(target)
                return
            }

            20 -> {
                val layout = payload as TextInputLayout
                val target = layout.c.g
                target.performClick()
                // The click is followed by jumpDrawablesToCurrentState, so state drawables go
                // straight to their final state and do not animate.
                target.jumpDrawablesToCurrentState()
                return
            }

            21 -> {
                // The source gets an IOException with message TIMEOUT, and the warning is logged
                // only when trySetError returns true.
                val e = IOException("TIMEOUT")
                val source = payload as CompletionSource
                val result = source.trySetError(e)
                if (result) {
                    Log.w("Rpc", "No response")
                }
                return
            }

            22 -> {
                val drainer = payload as Scheduler
                while (true) {
                    // Only the call that fetches the next task holds the scheduler's monitor, so
                    // the task itself runs with the lock released.
                    val task = synchronized(drainer) {
                        drainer.awaitNext()
                    }
                    if (task == null) {
                        return
                    }
                    // A fetched task is expected to carry a queue, and the !! throws if it does
                    // not.
                    val queue = task.queue!!

                    // Timing and log lines are produced only when FINE logging is on. Otherwise
                    // startNanos stays -1 and is never read.
                    val loggable = Scheduler.logger.isLoggable(Level.FINE)
                    val startNanos: Long
                    if (loggable) {
                        startNanos = System.nanoTime()
                        TaskLog.log(task, queue, "starting")
                    } else {
                        startNanos = -1L
                    }

                    try {
                        Scheduler.runTask(drainer, task)
                    } catch (thr: Throwable) {
                        // Hand this runner back to the executor before the failure propagates
                        try {
                            // When a task throws, this runner is resubmitted so the drain goes on
                            // elsewhere. The inner catch then logs the failure and rethrows the
                            // original error, or the executor's exception if execute itself
                            // failed.
                            drainer.backend.executor.execute(this)
                            throw thr
                        } catch (failure: Throwable) {
                            if (loggable) {
                                TaskLog.log(
                                    task, queue,
                                    "failed a run in " + TaskLog.formatDuration(System.nanoTime() - startNanos)
                                )
                            }
                            throw failure
                        }
                    }

                    if (loggable) {
                        TaskLog.log(
                            task, queue,
                            "finished run in " + TaskLog.formatDuration(System.nanoTime() - startNanos)
                        )
                    }
                }
            }

            23 -> {
                val helper = payload as ApiConnection
                // Forwards to the connection's handler, which does all the work.
                helper.handleConnection()
                return
            }

            24 -> {
                val helper = (payload as r).b as ApiConnection
                val client = helper.client
                // The disconnect message starts with the client's runtime class name.
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
                return
            }

            25 -> {
                throw NullPointerException()
            }

            26 -> {
                val tv = payload as TextView
                val text = tv.text
                tv.text = text
                return
            }

            else -> {
                (payload as u_2).let {
                    while (true) {
                        try {
                            // Blocks on the reference queue and passes each dequeued
                            // CleanupReference to it.i. An interrupt restores the thread's
                            // interrupt flag and the loop goes on, so only an uncaught exception
                            // ends it.
                            it.i((it.d as ReferenceQueue<*>).remove() as CleanupReference)
                        } catch (thr: InterruptedException) {
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            }
        }
    }
}
