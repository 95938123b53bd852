// Stand-in for an obfuscated androidx.core auto-scroll helper: scrolls list q, touched through target c.
package androidx.core.widget

import android.view.View
import android.widget.ListView

class c_2(val c: View, val q: ListView) {
    /** Velocity d, start e, last frame f, stop time g, stop value h, ramp-down time i. */
    class Scroller {
        var d = 0f
        var e = 0L
        var f = 0L
        var g = -1L
        var h = 0.5f
        var i = 500
        private val rampUp = 500f

        /** Rises from 0 to 0.5 after start; after stop, goes on from h to 1 over i. */
        fun a(now: Long): Float = if (g < 0 || now < g) {
            0.5f * ((now - e) / rampUp).coerceIn(0f, 1f)
        } else {
            h + (1 - h) * ((now - g) / i.toFloat()).coerceIn(0f, 1f)
        }
    }

    val a = Scroller()
    var o = false
    var m = false
    var n = false

    fun e() = q.canScrollList(if (a.d > 0) 1 else -1)
}
