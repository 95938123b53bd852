/*
 * Holds the EngineClient that TaskRunner id 5 closes on a ping timeout.
 */
package engine

class PingTimeoutTask(val client: EngineClient)
