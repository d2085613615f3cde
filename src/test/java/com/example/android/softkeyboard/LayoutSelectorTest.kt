/*
 * Checks the input-layout selector opened from the language toggle. Its items mirror
 * InputLayout.entries in a horizontal list, or in a one-row grid in landscape. The chosen layout
 * survives closing the selector and building a new keyboard.
 */
package com.example.android.softkeyboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtebex.inputlayout.InputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LayoutSelectorTest {
    private val k by lazy { TestKeyboard() }

    private fun toggle(keyboard: TestKeyboard) = keyboard.view<TextView>(R.id.languageToggle).text.toString()
    private fun items(keyboard: TestKeyboard) = keyboard.view<RecyclerView>(R.id.recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    @Test
    fun theToggleOpensTheSelectorWhoseChoiceIsStoredAndShownOnTheToggle() {
        assertEquals("かな", toggle(k))
        k.click(R.id.languageToggle)
        assertFalse(k.view<View>(R.id.iconsContainer).isShown)
        assertEquals(InputLayout.entries.map { it.label }, items(k).map { it.text.toString() })
        // Exactly one entry is selected, and it is the first one before any choice is made.
        assertEquals(listOf(true, false, false), items(k).map { it.isSelected })
        // Colours are compared as ints because currentTextColor is an int: the selected first item
        // against an unselected second one.
        assertEquals(listOf(0xFF1565C0, 0xFF424242).map { it.toInt() }, items(k).take(2).map { it.currentTextColor })
        val list = k.view<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        assertEquals(LinearLayoutManager.HORIZONTAL, list.orientation)

        // Choosing the third entry closes the selector, brings the icons back and relabels the
        // toggle.
        items(k)[2].performClick()
        assertEquals("ABC", toggle(k))
        assertTrue(k.view<View>(R.id.iconsContainer).isShown)

        k.click(R.id.languageToggle)
        assertEquals(listOf(false, false, true), items(k).map { it.isSelected })
        // Closing without choosing keeps the earlier choice.
        k.click(R.id.ivClose)
        assertEquals("ABC", toggle(k))
        assertTrue(k.view<View>(R.id.iconsContainer).isShown)
        // A second keyboard reads the same choice, so it is persisted beyond this view.
        assertEquals("ABC", toggle(TestKeyboard()))
    }

    @Test
    @Config(qualifiers = "+land")
    fun inLandscapeTheSelectorIsAGridWithAllItemsInOneRow() {
        k.click(R.id.languageToggle)
        val grid = k.view<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager
        assertEquals(InputLayout.entries.size, grid.spanCount)
        // Every item has a top of 0, so none wrapped to a second row.
        assertEquals(setOf(0), items(k).map { it.top }.toSet())
    }
}
