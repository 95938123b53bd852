// Stand-in for appcompat's SearchView; only its text field is used.
package androidx.appcompat.widget

import android.content.Context
import android.widget.AutoCompleteTextView

class SearchView {
    class SearchAutoComplete(context: Context) : AutoCompleteTextView(context) {
        var f = false
    }
}
