/*
 * Wires the strip's settings icon to open the input method settings, and its close control to
 * reset the quick message state, both through TopViewModel.
 */
package topbar

import android.view.View
import com.example.android.softkeyboard.R
import ui.ViewUtils

/** The strip shown over the quick messages: its settings icon and its close control. */
class SuggestionStripController(private val viewModel: TopViewModel) {
    fun bindView(strip: View) {
        ViewUtils.setClickListener(strip.findViewById(R.id.settings_icon)) { viewModel.onSettingsClicked() }
        ViewUtils.setClickListener(strip.findViewById(R.id.suggestionStripClose)) { viewModel.closeQuickMessages() }
    }
}
