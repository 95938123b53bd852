/*
 * A one-method callback that a ListenerEntry carries and that TaskRunner id 2 fires.
 */
package completion

interface CompletionCallback {
    fun fire()
}
