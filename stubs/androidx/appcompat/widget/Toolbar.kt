// Stand-in for appcompat's Toolbar: u() shows its overflow menu.
package androidx.appcompat.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.PopupMenu

class Toolbar(context: Context) : FrameLayout(context) {
    val overflowMenu = PopupMenu(context, this)

    fun u() = overflowMenu.show()
}
