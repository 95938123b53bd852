/*
 * A weak reference registered on a queue, carrying the Runnable that cleans up after it.
 */
package refs

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class CleanupReference(referent: Any, queue: ReferenceQueue<Any>, val cleanup: Runnable) :
    WeakReference<Any>(referent, queue)
