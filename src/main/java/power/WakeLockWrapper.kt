package power

import android.os.PowerManager

class WakeLockWrapper(val wakeLock: PowerManager.WakeLock, val tag: String) {
    val lock = Object()
    var heldCount = 0

    fun isHeld() = wakeLock.isHeld

    fun forceRelease() {
        while (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    /** Wakes the threads waiting on [lock]; the caller holds its monitor. */
    fun notifyWaiters() = lock.notifyAll()
}
