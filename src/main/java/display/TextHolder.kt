/*
 * Wraps a View whose text TaskRunner id 0 sets again.
 */
package display

import android.view.View

class TextHolder(val view: View)
