/*
 * Runs one deferred call picked by id: 8 opens a ConnectionManager, passing arg as its
 * CallbackTask; 16 sends arg's packets on a SocketTransport; other ids do nothing.
 */
package actions

import callbacks.CallbackTask
import packets.EnginePacket
import reconnect.ConnectionManager
import transports.SocketTransport

class ActionTask(val id: Int, val target: Any?, val arg: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (id) {
            8 -> (target as ConnectionManager).open(arg as CallbackTask)
            16 -> (target as SocketTransport).send(arg as Array<EnginePacket>)
        }
    }
}
