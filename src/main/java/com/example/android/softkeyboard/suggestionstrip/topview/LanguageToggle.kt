/*
 * Displays the current layout's label and forwards taps to TopViewModel.onLanguageToggleClicked.
 */
package com.example.android.softkeyboard.suggestionstrip.topview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import topbar.TopViewModel
import ui.ViewUtils

/** Shows the selected input layout's label; a tap opens the layout selector. */
class LanguageToggle(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * The end padding from the view's attributes is captured once, so the doubled value is always
     * computed from this base rather than compounding.
     */
    private val basePadding = paddingEnd

    fun setViewModel(viewModel: TopViewModel) {
        ViewUtils.setClickListener(this) { viewModel.onLanguageToggleClicked() }
    }

    fun setButton(label: String) {
        text = label
    }

    /** Without the mic beside it, the toggle keeps a wider gap at its end. */
    fun setExtraPaddingRequired(required: Boolean) {
        // For example, a base of 8 px becomes 16 px when required and returns to 8 px when not.
        setPaddingRelative(paddingStart, paddingTop, if (required) 2 * basePadding else basePadding, paddingBottom)
    }
}
