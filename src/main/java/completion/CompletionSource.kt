package completion

/** Completes once. */
class CompletionSource {
    var error: Exception? = null
        private set
    var isComplete = false
        private set

    /** Completes with [e]; false when it had already completed. */
    @Synchronized
    fun trySetError(e: Exception): Boolean {
        if (isComplete) {
            return false
        }
        error = e
        isComplete = true
        return true
    }
}
