// Stand-in for an obfuscated appcompat drop-down list: l is a pending runnable.
package androidx.appcompat.widget

import android.content.Context
import android.widget.ListView

class u0_2(context: Context) : ListView(context) {
    var l: Runnable? = null

    /** Drawable state is left as it is while [l] is pending. */
    public override fun drawableStateChanged() {
        if (l == null) {
            super.drawableStateChanged()
        }
    }
}
