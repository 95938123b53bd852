package engine

import transports.SocketTransport

/** State of a transport upgrade probe, in one-slot arrays shared with its callbacks. */
class UpgradeProbe(
    val client: EngineClient,
    val transport: Array<SocketTransport?>,
    val failed: BooleanArray,
    val cleanup: Array<Runnable>,
)
