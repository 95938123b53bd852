// Stand-in for material's TextInputLayout: c is its end layout, whose g is the end icon button.
package com.google.android.material.textfield

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

class TextInputLayout(context: Context) : LinearLayout(context) {
    class EndLayout(context: Context) : FrameLayout(context) {
        val g = ImageButton(context).also { addView(it) }
    }

    val c = EndLayout(context).also { addView(it) }
}
