/*
 * Maps a three-way state onto the view's activated and selected flags, which the icon_states
 * background reads.
 */
package com.example.android.softkeyboard.suggestionstrip.topview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.example.android.softkeyboard.R

/** A top bar icon whose background tells its state: plain, highlighted (new or in use), or selected. */
class TopViewIcon(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    enum class State { NORMAL, HIGHLIGHTED, SELECTED }

    var state = State.NORMAL
        set(value) {
            field = value
            // Both flags are rewritten on every assignment, so at most one is true and NORMAL
            // clears both.
            isActivated = value == State.HIGHLIGHTED
            isSelected = value == State.SELECTED
        }

    init {
        setBackgroundResource(R.drawable.icon_states)
    }
}
