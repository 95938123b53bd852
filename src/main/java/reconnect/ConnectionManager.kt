package reconnect

import callbacks.CallbackTask
import eventloop.Emitter
import java.util.logging.Logger

/** Manages a connection that [connect] opens; a throw from [connect] is a failed try. */
class ConnectionManager(private val connect: () -> Unit) : Emitter() {
    class Backoff {
        var attempts = 0
    }

    var skipReconnect = false
    val backoff = Backoff()

    fun open(callback: CallbackTask) {
        val error = try {
            connect()
            null
        } catch (e: Exception) {
            e
        }
        callback.call(error)
    }

    companion object {
        val logger: Logger = Logger.getLogger(ConnectionManager::class.java.name)
    }
}
