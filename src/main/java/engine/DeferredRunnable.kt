/*
 * Holds one target that TaskRunner ids 6 and 8 act on.
 */
package engine

class DeferredRunnable(val target: Any)
