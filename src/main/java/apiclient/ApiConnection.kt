/*
 * Connects the wrapped RemoteClient unless it already reports being connected.
 */
package apiclient

class ApiConnection(val client: RemoteClient) {
    fun handleConnection() {
        if (!client.isConnected) {
            client.connect()
        }
    }
}
