/*
 * Fills a horizontal row of chips from string resources and shows the row only while
 * TopViewState.keyShortcutsMode is on.
 */
package com.example.android.softkeyboard.suggestionstrip.topview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.example.android.softkeyboard.R
import topbar.TopViewModel
import topbar.TopViewState
import ui.ViewUtils

/** The typing shortcuts: a text-sticker chip, which opens the stickers, then one chip a shortcut. */
class TypingShortcutsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var textSticker: TextView

    fun setTopViewHeight(height: Int) {
        // The row is never shorter than the top bar height passed in.
        minimumHeight = height
    }

    fun setViewModel(viewModel: TopViewModel) {
        // Each call appends a further full set of chips, and textSticker must be set by this call
        // before getTextStickerXPos is used.
        textSticker = ViewUtils.addTextChip(this, resources.getString(R.string.text_sticker)) { viewModel.onStickerClicked() }
        for (shortcut in resources.getStringArray(R.array.typing_shortcuts)) {
            ViewUtils.addTextChip(this, shortcut) { viewModel.onTextChosen(shortcut) }
        }
    }

    fun update(state: TopViewState) {
        visibility = if (state.keyShortcutsMode) VISIBLE else GONE
    }

    /**
     * Returns the chip's x position within this row, which is only meaningful after layout.
     */
    fun getTextStickerXPos() = textSticker.x
}
