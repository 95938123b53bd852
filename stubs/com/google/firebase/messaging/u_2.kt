// Stand-in for an obfuscated firebase messaging class: d is its reference queue.
package com.google.firebase.messaging

import java.lang.ref.ReferenceQueue
import refs.CleanupReference

class u_2 {
    val d = ReferenceQueue<Any>()

    fun i(ref: CleanupReference) = ref.cleanup.run()
}
