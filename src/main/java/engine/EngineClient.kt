/*
 * Buffers outgoing packets and hands them to the SocketTransport when flush finds it writable.
 * setTransport hooks flush to the transport's "drain" event, so packets held back while the
 * transport was busy go out once it drains. onClose reaches state 4 at most once, dropping unsent
 * packets and emitting "close".
 */
package engine

import eventloop.Emitter
import java.util.logging.Logger
import packets.EnginePacket
import transports.SocketTransport

/** Client of one connection; readyState is 1 opening, 2 open, 3 closing, 4 closed. */
class EngineClient : Emitter() {
    var readyState = 1
    var upgrading = false
    val writeBuffer = ArrayList<EnginePacket>()
    var transport: SocketTransport? = null

    /** Sends the buffer when open, not upgrading and the transport is writable. */
    fun flush() {
        val transport = transport ?: return
        if (readyState != 2 || upgrading || !transport.writable || writeBuffer.isEmpty()) {
            return
        }
        transport.send(writeBuffer.toTypedArray())
        // The buffer is cleared only after send, so the packets stay buffered if the writer
        // throws.
        writeBuffer.clear()
    }

    fun onClose(reason: String, error: Exception?) {
        if (readyState == 4) {
            return
        }
        readyState = 4
        writeBuffer.clear()
        emit("close", reason, error)
    }

    companion object {
        val logger: Logger = Logger.getLogger(EngineClient::class.java.name)

        fun setTransport(client: EngineClient, transport: SocketTransport?) {
            client.transport = transport
            transport?.on("drain") { client.flush() }
        }
    }
}
