package power

import android.os.PowerManager

/** Wraps [wakeLock] under [tag]; waiters wait on [lock]. */
class WakeLockWrapper(val wakeLock: PowerManager.WakeLock, val tag: String) {
    val lock = Object()
    var heldCount = 0

    fun isHeld() = wakeLock.isHeld

    /** Releases every hold on the wake lock. */
    fun forceRelease() {
        while (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    /** Wakes the threads waiting on [lock]; the caller holds its monitor. */
    fun notifyWaiters() = lock.notifyAll()
}
