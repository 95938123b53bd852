/*
 * Holds an int state that is -1 until set; only setState changes it.
 */
package controllers

class StateController {
    var state = -1
        private set

    fun setState(state: Int) {
        this.state = state
    }
}
