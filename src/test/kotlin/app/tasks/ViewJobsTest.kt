/*
 * Checks the view-related TaskRunner ids on Android widgets under Robolectric, asserting visible
 * results such as text changes, menu items, drawable state, keyboard, scroll offset and laid-out
 * pages. proxy fakes an interface with one lambda; it serves TextWatcher and Window.Callback here
 * and the completion callback in OtherJobsTest.
 */
package app.tasks

import android.graphics.drawable.*
import android.os.SystemClock
import android.text.TextWatcher
import android.view.*
import android.view.View.MeasureSpec
import android.view.inputmethod.InputMethodManager
import android.widget.*
import androidx.appcompat.app.P
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.u0_2
import androidx.core.widget.c_2
import com.google.android.material.textfield.TextInputLayout
import display.TextHolder
import im.crisp.client.internal.z.f_2
import java.lang.reflect.Proxy
import menus.PanelMenu
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An interface implemented by [handle], given each call's method name and arguments. */
inline fun <reified T> proxy(crossinline handle: (String, Array<Any?>) -> Any?) =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> handle(method.name, args ?: arrayOf()) } as T

@RunWith(RobolectricTestRunner::class)
class ViewJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun textIsSetAgain() {
        for (id in listOf(0, 26)) {
            val view = TextView(ctx).apply { text = "hi" }
            var changes = 0
            // The watcher is added after the initial text, so only the run's change is counted.
            view.addTextChangedListener(proxy<TextWatcher> { name, _ -> if (name == "onTextChanged") changes++ })
            TaskRunner(if (id == 0) TextHolder(view) else view, id).run()
            assertEquals(1, changes)
            assertEquals("hi", view.text.toString())
        }
    }

    @Test
    fun panelMenuIsRebuiltOrClearedWhenDeclined() {
        for (accept in listOf(true, false)) {
            var updates = 0
            val menu = PanelMenu(PopupMenu(ctx, View(ctx)).menu) { updates++ }
            menu.add("old")
            // Every method answers accept, so returning false declines the panel menu.
            val callback = proxy<Window.Callback> { name, args ->
                if (name == "onCreatePanelMenu") (args[1] as Menu).add("new")
                accept
            }
            TaskRunner(P(callback, menu), 13).run()
            // When accepted, only new remains and the old item is cleared. When declined, the menu
            // is left empty even though new was added.
            assertEquals(if (accept) listOf("new") else listOf(), List(menu.size()) { "${menu.getItem(it).title}" })
            // One update when adding "old", one held back until the rebuild ends.
            assertEquals(2, updates)
        }
    }

    @Test
    fun dropDownDropsItsRunnableAndRefreshesDrawableState() {
        val list = u0_2(ctx).apply { l = Runnable {} }
        val selected = android.R.attr.state_selected
        list.background = StateListDrawable().apply { addState(intArrayOf(selected), ColorDrawable()) }
        list.isSelected = true
        // While l is set, the override skips drawableStateChanged, so selecting did not reach the
        // background.
        assertFalse(selected in list.background.state)
        TaskRunner(list, 14).run()
        assertNull(list.l)
        // This is only possible if the run cleared l before refreshing, since the override still
        // skips while l is set.
        assertTrue(selected in list.background.state)
    }

    @Test
    fun searchFieldRequestsTheKeyboardOnce() {
        val keyboard = shadowOf(ctx.getSystemService(InputMethodManager::class.java))
        val field = SearchView.SearchAutoComplete(ctx)
        TaskRunner(field, 15).run()
        // With f false, the run must not show the keyboard.
        assertFalse(keyboard.isSoftInputVisible)
        // Setting f requests the keyboard; the run must show it and clear f.
        field.f = true
        TaskRunner(field, 15).run()
        assertTrue(keyboard.isSoftInputVisible)
        assertFalse(field.f)
    }

    @Test
    fun toolbarShowsItsOverflowMenu() {
        val toolbar = Toolbar(ctx)
        TaskRunner(toolbar, 16).run()
        // Id 16 must show the toolbar's overflow popup.
        assertTrue(shadowOf(toolbar.overflowMenu).isShowing)
    }

    @Test
    fun autoScrollScrollsByTheRampUntilTheListCannot() {
        var posted: Runnable? = null
        val list = object : ListView(ctx) {
            // The post is captured instead of scheduled, so the test sees whether the runner
            // reposts itself without running frames.
            override fun postOnAnimation(action: Runnable) { posted = action }
        }
        list.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, List(50) { "$it" })
        // Measuring and laying out at 100 by 300 creates children and bounds, which canScrollList
        // depends on.
        list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 300)
        val scroll = c_2(list, list).apply { o = true; a.d = -2f }
        val runner = TaskRunner(scroll, 17)
        runner.run() // at the top, the list cannot scroll up
        // Unable to scroll, the run must clear o and post nothing.
        assertFalse(scroll.o)
        assertNull(posted)
        val now = SystemClock.uptimeMillis()
        // Halfway up the ramp (0.25) gives the factor 0.75: 20 ms at velocity 2 scroll by 30.
        scroll.apply { o = true; a.d = 2f; a.e = now - 250; a.f = now - 20 }
        runner.run()
        // Scrolling down by 30 moves the first child's top from 0 to -30.
        assertEquals(-30, list.getChildAt(0).top)
        // While scrolling continues, the runner reposts itself for the next frame.
        assertSame(runner, posted)
    }

    @Test
    fun pagerSettlesAndLaysOutThePagesAroundItsItem() {
        val pages = List(4) { View(ctx) }
        // Scroll state starts non-idle, so settling to 0 is visible.
        val pager = f_2(ctx, pages).apply { currentItem = 2; setScrollState(1) }
        TaskRunner(pager, 18).run()
        assertEquals(0, pager.scrollState)
        // populate keeps the pages beside item 2: indices max(0, 1) to min(3, 3), which is 1 to 3.
        assertEquals(pages.subList(1, 4), List(pager.childCount) { pager.getChildAt(it) })
    }

    @Test
    fun endIconIsClicked() {
        val layout = TextInputLayout(ctx)
        var clicks = 0
        layout.c.g.setOnClickListener { clicks++ }
        // Id 20 must click the end icon button, firing its listener once.
        TaskRunner(layout, 20).run()
        assertEquals(1, clicks)
    }
}
