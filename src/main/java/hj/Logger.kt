/*
 * Writes debug messages to logcat under the SoftKeyboard tag.
 */
package hj

import android.util.Log

object Logger {
    fun debug(message: String) {
        Log.d("SoftKeyboard", message)
    }
}
