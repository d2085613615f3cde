/*
 * Drives the sticker panel by typing. A word with stickers opens the panel collapsed, the same
 * word typed again shows only the expand button, and each dismissal returns to that button.
 * Tapping a sticker sends it to the field as content, and the suggestions button swaps in the full
 * set.
 */
package com.example.android.softkeyboard

import android.net.Uri
import android.os.Looper
import android.view.ContentInfo
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.android.softkeyboard.sticker_suggestions.StickerSuggestionsView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickerSuggestionsViewTest {
    private val k by lazy { TestKeyboard() }
    private val panel get() = k.view<StickerSuggestionsView>(R.id.stickerSuggestions)
    private val content get() = k.view<View>(R.id.clContent)
    private val expand get() = k.view<LottieAnimationView>(R.id.btnStickerSuggestionExpand)
    private val stickers get() = k.view<RecyclerView>(R.id.rvStickers)
    private val title get() = k.view<TextView>(R.id.tvTitle).text.toString()
    private val sheet get() = (k.view<View>(R.id.clBottomSheet).layoutParams as CoordinatorLayout.LayoutParams)
        .behavior as BottomSheetBehavior<*>

    @Test
    fun aWordWithStickersShowsThePanelOnceThenOnlyTheButton() {
        // A prefix of the word shows nothing; stickers appear only once the whole word is typed.
        k.type("Hell")
        assertFalse(panel.isShown)
        k.type("o")
        assertEquals("hello" to 2, title to stickers.childCount)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED to 243, sheet.state to sheet.peekHeight)
        assertTrue(content.isShown && expand.isShown)
        // The boolean picks the case: false measures the open panel, and true measures just the
        // expand button, as asserted further down.
        assertEquals(panel.height, panel.getSuggestionsHeight(false))

        k.type(" ")
        assertFalse(panel.isShown)
        // The same word typed again shows only the button, not the content.
        k.type("hello")
        assertFalse(content.isShown)
        assertTrue(expand.isShown)
        assertEquals(expand.height, panel.getSuggestionsHeight(true))
        k.ime.onFinishInputView(false)
        k.idle()
        assertFalse(panel.isShown)
    }

    @Test
    fun closeContentTapAndHidingTheSheetDismissToTheButtonThatShowsThemAgain() {
        k.type("hello")
        val dismissals = listOf<() -> Unit>(
            { k.view<View>(R.id.btnClose).performClick() },
            { content.performClick() },
            { sheet.state = BottomSheetBehavior.STATE_HIDDEN },
        )
        for (dismiss in dismissals) {
            dismiss()
            // Steps one main-looper task at a time so that the expand button's animation is caught
            // while it runs; a full idle would let it finish.
            while (content.visibility == View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask()
            assertTrue(expand.isAnimating)
            k.idle()
            assertTrue(expand.isShown)
            expand.performClick()
            k.idle()
            assertTrue(content.isShown)
        }
    }

    @Test
    fun aTappedStickerGoesIntoTheFieldAsAPngFromTheFileProvider() {
        var received: ContentInfo? = null
        // Returning null tells the field that it consumed the whole payload, so the listener only
        // records it.
        k.field.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received = payload; null }
        // Reconnects so that the EditorInfo passed to the keyboard carries the image MIME types
        // the new listener accepts.
        k.startInput()
        k.type("hello")
        stickers.getChildAt(1).performClick()
        val clip = received!!.clip
        assertEquals("image/png", clip.description.getMimeType(0))
        assertEquals(Uri.parse("content://com.example.android.softkeyboard.stickers/stickers/hello_2.png"), clip.getItemAt(0).uri)
    }

    @Test
    fun theSuggestionsButtonShowsAllStickers() {
        k.type("thanks")
        assertEquals(1, stickers.childCount)
        k.click(R.id.btnSuggestions)
        // The panel now lists every sticker instead of the word's one and changes its title.
        assertEquals("All stickers" to 3, title to stickers.childCount)
    }

    @Test
    fun aShowAnimationThatEndsAfterAClearDoesNotCountAsShown() {
        k.ime.currentInputConnection.commitText("hello", 1)
        k.ime.onUpdateSelection(0, 0, 5, 5, -1, -1)
        // Steps the looper only until the show animation has started, so the animation is still
        // running when the input view finishes.
        while (content.animation?.hasStarted() != true) shadowOf(Looper.getMainLooper()).runOneTask()
        k.ime.onFinishInputView(false)
        k.idle()
        // If that stale animation's end had marked the panel as shown, the repeated word would
        // show only the button; instead the content must appear.
        k.type(" hello")
        assertTrue(content.isShown)
    }
}
