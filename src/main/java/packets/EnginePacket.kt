package packets

class EnginePacket(val type: String, val data: String?) {
    /** Text form: the type's number, then the data. */
    fun encode() = TYPES.indexOf(type).toString() + (data ?: "")

    companion object {
        val TYPES = listOf("open", "close", "ping", "pong", "message", "upgrade", "noop")
    }
}
