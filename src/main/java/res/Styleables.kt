/*
 * Gives the layout selector's styleable array and its item text color index short aliases.
 */
package res

import com.example.android.softkeyboard.R

/** The declare-styleables of res/values, under the names that the views use. */
object Styleables {
    val layoutSelector: IntArray = R.styleable.TopViewLayoutSelectorView
    val layoutSelectorItemTextColor = R.styleable.TopViewLayoutSelectorView_layoutSelectorItemTextColor
}
