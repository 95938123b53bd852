package parsers

class StreamParser(var buffer: ByteArray?) {
    /** Frees the buffer it holds. */
    fun release() {
        buffer = null
    }
}
