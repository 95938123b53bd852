// Stand-in for an obfuscated ViewPager subclass.
package im.crisp.client.internal.z

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager

class f_2(context: Context, pages: List<View>) : ViewPager(context, pages)
