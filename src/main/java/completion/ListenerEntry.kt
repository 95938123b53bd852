/*
 * Pairs a listener with its own object to synchronize on.
 */
package completion

class ListenerEntry(val listener: Any) {
    val lock = Any()
}
