/*
 * Holds a byte buffer; release drops it by setting it to null.
 */
package parsers

class StreamParser(var buffer: ByteArray?) {
    fun release() {
        buffer = null
    }
}
