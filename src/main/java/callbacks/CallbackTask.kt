/*
 * Reports an open attempt's outcome by id; only id 4 acts, reaching the ConnectionManager through
 * its TaskRunner target's ReconnectTask payload.
 */
package callbacks

import app.tasks.TaskRunner
import reconnect.ReconnectTask

class CallbackTask(val target: Any, val id: Int) {
    fun call(error: Exception?) {
        when (id) {
            // Outcome of a reconnect's open; target is the TaskRunner with taskId 3.
            4 -> {
                val manager = ((target as TaskRunner).payload as ReconnectTask).manager
                val backoff = manager.backoff
                if (error == null) {
                    // Read before the reset so that success reports the count: for example 2 is
                    // reported, then attempts is left at 0.
                    val attempts = backoff.attempts
                    backoff.attempts = 0
                    manager.emit("reconnect", attempts)
                } else {
                    backoff.attempts++
                    manager.emit("reconnect_error", error)
                }
            }
        }
    }
}
