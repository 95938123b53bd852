// Stand-in for the client of a remote API service, a host that is not here.
package apiclient

class RemoteClient {
    var isConnected = false
        private set
    var disconnectReason: String? = null
        private set

    fun connect() {
        isConnected = true
    }

    fun disconnect(reason: String) {
        isConnected = false
        disconnectReason = reason
    }
}
