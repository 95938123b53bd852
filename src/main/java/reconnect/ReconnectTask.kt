/*
 * Carries the ConnectionManager that TaskRunner id 3 reconnects.
 */
package reconnect

class ReconnectTask(val manager: ConnectionManager)
