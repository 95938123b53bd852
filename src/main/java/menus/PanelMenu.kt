/*
 * Wraps a Menu and reports changes made through add(title) and clear to a callback. All other Menu
 * calls pass straight through unreported.
 */
package menus

import android.view.Menu
import android.view.MenuItem

/** A [Menu] over [menu] that reports item changes to [onItemsChanged], held back while suspended. */
class PanelMenu(private val menu: Menu, private val onItemsChanged: () -> Unit) : Menu by menu {
    private var suspended = false
    private var changedWhileSuspended = false

    /**
     * This is a flag, not a counter, so one resume ends any number of suspends.
     */
    fun suspendItemUpdates() {
        suspended = true
    }

    fun resumeItemUpdates() {
        suspended = false
        // Any number of changes made while suspended give one callback at resume, and none if
        // nothing changed.
        if (changedWhileSuspended) {
            changedWhileSuspended = false
            onItemsChanged()
        }
    }

    private fun itemsChanged() {
        if (suspended) {
            changedWhileSuspended = true
        } else {
            onItemsChanged()
        }
    }

    override fun add(title: CharSequence?): MenuItem = menu.add(title).also { itemsChanged() }

    override fun clear() = menu.clear().also { itemsChanged() }
}
