/*
 * Resolves one styled colour attribute and always recycles the TypedArray afterwards.
 */
package ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

object ThemeUtils {
    /** The colour state list that the view's layout gives to the styleable's attribute at index, or null. */
    fun getColorStateList(context: Context, attrs: AttributeSet?, styleable: IntArray, index: Int): ColorStateList? {
        val values = context.obtainStyledAttributes(attrs, styleable)
        try {
            return values.getColorStateList(index)
        } finally {
            // Runs after the value has been read, even if reading throws; the array must not be
            // touched once recycled.
            values.recycle()
        }
    }
}
