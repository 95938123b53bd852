package completion

class CompletionSource {
    var error: Exception? = null
        private set

    /** Completes with [e]; false when it had already completed. */
    @Synchronized
    fun trySetError(e: Exception): Boolean {
        if (error != null) {
            return false
        }
        error = e
        return true
    }
}
