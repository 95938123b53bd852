/*
 * An Emitter transport with a writable flag that starts false.
 */
package transports

import eventloop.Emitter

class PollTransport : Emitter() {
    var writable = false
}
