package apiclient

/** Connection to the remote API service through [client]. */
class ApiConnection(val client: RemoteClient) {
    fun handleConnection() {
        if (!client.isConnected) {
            client.connect()
        }
    }
}
