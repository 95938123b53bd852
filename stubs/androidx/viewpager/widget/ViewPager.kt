// Stand-in for androidx's ViewPager over a fixed list of page views.
package androidx.viewpager.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout

open class ViewPager(context: Context, private val pages: List<View>) : FrameLayout(context) {
    var currentItem = 0
    var scrollState = 0
        private set

    fun setScrollState(state: Int) {
        scrollState = state
    }

    /** Lays out the pages next to the current item and drops the rest. */
    fun populate() {
        removeAllViews()
        for (i in maxOf(0, currentItem - 1)..minOf(pages.lastIndex, currentItem + 1)) {
            addView(pages[i])
        }
    }
}
