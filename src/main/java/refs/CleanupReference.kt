package refs

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** Weak reference to [referent], enqueued on [queue], carrying the [cleanup] to run for it. */
class CleanupReference(referent: Any, queue: ReferenceQueue<Any>, val cleanup: Runnable) :
    WeakReference<Any>(referent, queue)
