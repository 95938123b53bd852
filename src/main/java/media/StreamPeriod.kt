/*
 * Groups sample buffers, each of which may hold a Session owner, with an ExtractorHolder of parser
 * and input. TaskRunner id 4 resets the buffers, takes their owners out of the session and clears
 * the holder.
 */
package media

import parsers.StreamParser

class StreamPeriod(val sampleBuffers: Array<SampleBuffer>, val extractorHolder: ExtractorHolder)

class ExtractorHolder(var parser: StreamParser?, var input: Any?)

class Session(vararg owners: Any) {
    val owners = owners.toMutableSet()

    fun release(owner: Any?) {
        owners.remove(owner)
    }
}

class SampleBuffer(var session: Session?, val sessionOwner: Any?, var sessionInfo: Any?) {
    val samples = ArrayList<ByteArray>()
    var format: Any? = null

    /** Drops the queued samples, and the format too when [resetFormat] is true. */
    fun reset(resetFormat: Boolean) {
        samples.clear()
        if (resetFormat) {
            format = null
        }
    }
}
