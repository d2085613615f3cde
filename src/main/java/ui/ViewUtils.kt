/*
 * Builds tappable views whose taps always give audio and haptic feedback before their action; text
 * chips are centred, padded and appended to a row at full row height.
 */
package ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.inputmethod.latin.settings.Settings

object ViewUtils {
    /** A tap gives the audio and haptic feedback, then runs the action. */
    fun setClickListener(view: View, action: () -> Unit) {
        view.setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, it)
            action()
        }
    }

    /** Adds a tappable text entry (a shortcut, quick message or candidate) to the row. */
    fun addTextChip(row: ViewGroup, text: String, action: () -> Unit): TextView {
        val chip = TextView(row.context)
        chip.text = text
        chip.gravity = Gravity.CENTER
        // Padding is in raw pixels, so its on-screen width changes with screen density.
        chip.setPadding(24, 0, 24, 0)
        setClickListener(chip, action)
        row.addView(chip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return chip
    }
}
