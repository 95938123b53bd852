package transports

import app.tasks.TaskRunner
import eventloop.Emitter
import eventloop.EventLoop
import packets.EnginePacket

/** Transport writing each packet's text form to [writer]; readyState 3 is closed. */
class SocketTransport(private val writer: (String) -> Unit) : Emitter() {
    var readyState = 1
    var writable = true

    fun send(packets: Array<EnginePacket>) {
        writable = false
        packets.forEach { writer(it.encode()) }
        EventLoop.enqueue(TaskRunner(this, 11))
    }
}
