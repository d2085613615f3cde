/*
 * Lists candidate chips after a progress bar that always stays as the first child. A tap on a chip
 * sends its text to TopViewModel.onTextChosen.
 */
package com.example.android.softkeyboard.suggestionstrip.topview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import topbar.TopViewModel
import ui.ViewUtils

/** The expanded candidates, items then extras, behind a progress bar while they load; a tap commits one. */
class CandidateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var viewModel: TopViewModel
    /**
     * Added first, so the progress bar is child 0 and survives every setCandidates call.
     */
    private val progress = ProgressBar(context).also { addView(it) }

    fun setViewModel(viewModel: TopViewModel) {
        this.viewModel = viewModel
    }

    fun setIsLoading(loading: Boolean) {
        progress.visibility = if (loading) VISIBLE else GONE
    }

    fun setCandidates(items: List<String>, extras: List<String>) {
        // Drops every child except the progress bar; when only the bar is present, this removes
        // nothing.
        removeViews(1, childCount - 1)
        for (candidate in items + extras) {
            ViewUtils.addTextChip(this, candidate) { viewModel.onTextChosen(candidate) }
        }
    }
}
