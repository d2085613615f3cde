/*
 * Converts dp to rounded pixels; for example, 10 dp at density 2.75 gives 28.
 */
package ni

import android.content.Context
import kotlin.math.roundToInt

object DisplayUtils {
    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density).roundToInt()
}
