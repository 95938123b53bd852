package eventloop

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Listener base: [emit] runs the listeners of an event, in the order they were added. */
open class Emitter {
    private val listeners = ConcurrentHashMap<String, MutableList<(Array<out Any?>) -> Unit>>()

    fun on(event: String, listener: (Array<out Any?>) -> Unit) {
        listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(listener)
    }

    fun emit(event: String, vararg args: Any?) {
        listeners[event]?.forEach { it(args) }
    }
}
