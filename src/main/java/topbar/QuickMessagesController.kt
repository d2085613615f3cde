/*
 * Adds one chip per quick_messages string to the given view group. Each call appends another full
 * set, and a tap calls TopViewModel.onTextChosen.
 */
package topbar

import android.view.ViewGroup
import com.example.android.softkeyboard.R
import ui.ViewUtils

/** One entry a quick message; a tap puts it into the field. */
class QuickMessagesController(private val viewModel: TopViewModel) {
    fun bindView(view: ViewGroup) {
        for (message in view.resources.getStringArray(R.array.quick_messages)) {
            ViewUtils.addTextChip(view, message) { viewModel.onTextChosen(message) }
        }
    }
}
