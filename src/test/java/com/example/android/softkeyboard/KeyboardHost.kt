/*
 * Prints the visible view tree depth first, indenting each level by two spaces and skipping hidden
 * subtrees.
 */
package com.example.android.softkeyboard

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host example: starts the keyboard on a text field under Robolectric and prints each visible
 * view of its top bar and sticker panel. Run `mvn -q test -Dtest=KeyboardHost`, adding
 * `-Dtype=hello` to type a word through the keyboard first.
 */
@RunWith(RobolectricTestRunner::class)
class KeyboardHost {
    @Test
    fun start() {
        val keyboard = TestKeyboard()
        System.getProperty("type")?.let(keyboard::type)
        println("Text field: \"${keyboard.text}\"")
        print(keyboard.inputView, "")
    }

    private fun print(view: View, indent: String) {
        // isShown is false when the view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown) return
        // A view without an id prints its class name, since NO_ID has no resource entry to look
        // up.
        val name = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
        // Each detail is null when it does not apply, and listOfNotNull drops it; a plain,
        // unselected, unrotated View prints only its name and size.
        val details = listOfNotNull(
            (view as? TextView)?.text?.let { "\"$it\"" },
            (view as? TopViewIcon)?.state,
            "selected".takeIf { view.isSelected },
            "rotated ${view.rotation}".takeIf { view.rotation != 0f },
        )
        println("$indent$name ${view.width}x${view.height} ${details.joinToString(" ")}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
