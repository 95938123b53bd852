// Stand-in for an obfuscated appcompat action bar: b is its window callback, v() its menu.
package androidx.appcompat.app

import android.view.Menu
import android.view.Window

class P(val b: Window.Callback, private val menu: Menu) {
    fun v() = menu
}
