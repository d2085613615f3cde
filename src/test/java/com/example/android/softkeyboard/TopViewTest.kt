/*
 * Sets TopViewState on the service's view model directly, or taps views of the top bar, then
 * checks which containers are visible, the icon states and the field's text. The keyboard is built
 * lazily for each test, and the helpers look views up by id on every call, so assertions read the
 * live views after each change.
 */
package com.example.android.softkeyboard

import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS
import android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH
import android.speech.SpeechRecognizer.RESULTS_RECOGNITION
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import billing.BillingClientLifecycle
import com.airbnb.lottie.LottieAnimationView
import com.android.inputmethod.latin.settings.Settings
import com.daimajia.androidanimations.library.YoYo
import com.example.android.softkeyboard.suggestionstrip.TopView
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon.State.HIGHLIGHTED
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon.State.NORMAL
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon.State.SELECTED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import promotion.PromotionProvider
import topbar.TopViewState
import topbar.TopViewState.Candidates
import topbar.TopViewState.GenericState
import topbar.TopViewState.QuickMessageState
import topbar.TopViewState.ToggleState

@RunWith(RobolectricTestRunner::class)
class TopViewTest {
    private val k by lazy { TestKeyboard() }
    private val viewModel get() = k.ime.topViewModel

    private fun shown(id: Int) = k.view<View>(id).isShown
    private fun state(id: Int) = k.view<TopViewIcon>(id).state
    private fun child(id: Int, index: Int) = k.view<ViewGroup>(id).getChildAt(index)
    /**
     * Each call consumes one launch that the application recorded, so two calls return two
     * different launches.
     */
    private fun nextActivity() = shadowOf(k.ime.application).nextStartedActivity

    @Test
    fun eachModeShowsOnlyItsContainerInOrderOfPrecedence() {
        // Each case also sets the flag of the next, lower case, so only precedence decides which
        // container shows; for example, the second case sets both shortcut flags yet shows only
        // typingShortcutsView.
        val unpinned = QuickMessageState(unpinnedMode = true)
        val cases = listOf(
            TopViewState(genericState = GenericState(active = true), keyShortcutsMode = true) to R.id.genericView,
            TopViewState(keyShortcutsMode = true, keyShortcutsEditMode = true) to R.id.typingShortcutsView,
            TopViewState(keyShortcutsEditMode = true, quickMessageState = unpinned) to R.id.shortcutsEditView,
            TopViewState(quickMessageState = unpinned, candidatesExpanded = true) to R.id.suggestionStrip,
            TopViewState(candidatesExpanded = true) to R.id.candidateView,
            TopViewState() to R.id.iconsContainer,
        )
        for ((state, container) in cases) {
            viewModel.state = state
            // Filtering every case's container by isShown must leave exactly the expected one.
            assertEquals(listOf(container), cases.map { it.second }.filter(::shown))
        }
        // visible = false hides the whole bar whatever the mode.
        viewModel.state = TopViewState(visible = false)
        assertFalse(shown(R.id.topView))
    }

    @Test
    fun iconStatesFollowTheSettingsAndTheState() {
        val icons = listOf(R.id.stickerIcon, R.id.fontIcon, R.id.handwritingIcon, R.id.micIcon)
        assertEquals(listOf(HIGHLIGHTED, NORMAL, HIGHLIGHTED, HIGHLIGHTED), icons.map(::state))
        // The mic is never tapped, so it stays HIGHLIGHTED throughout as a control for the other
        // three icons.
        icons.take(3).forEach(k::click)
        assertEquals(listOf(NORMAL, HIGHLIGHTED, SELECTED, HIGHLIGHTED), icons.map(::state))
        assertEquals("All stickers", k.view<TextView>(R.id.tvTitle).text)
        // A second tap returns font and handwriting to NORMAL, while the sticker icon keeps the
        // state its first tap left.
        icons.subList(1, 3).forEach(k::click)
        assertEquals(listOf(NORMAL, NORMAL, NORMAL, HIGHLIGHTED), icons.map(::state))

        // Rotation comes from two flags together: an active toggle alone gives 90, and adding
        // shortcuts mode gives 180.
        val rotations = listOf(
            TopViewState(toggleState = ToggleState(active = true)) to 90f,
            TopViewState(keyShortcutsMode = true, toggleState = ToggleState(active = true)) to 180f,
            TopViewState() to 0f,
        )
        for ((state, rotation) in rotations) {
            viewModel.state = state
            assertEquals(rotation, k.view<View>(R.id.typingShortcutsToggleIcon).rotation)
        }

        // With the third Candidates argument true, child 0 is a shown view placed before the
        // words, so the words sit at indices 1 and 2.
        viewModel.state = TopViewState(candidatesExpanded = true, candidates = Candidates(listOf("a"), listOf("b"), true))
        assertTrue(child(R.id.candidateView, 0).isShown)
        assertEquals(listOf("a", "b"), (1..2).map { (child(R.id.candidateView, it) as TextView).text })
    }

    @Test
    fun chosenTextGoesIntoTheFieldAndClosesItsMode() {
        // The label is empty, and the trailing space separates the clip from the quick message
        // appended next.
        k.ime.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "copied "))
        k.click(R.id.clipboardIcon)
        k.click(R.id.quickMessageIcon)
        assertTrue(shown(R.id.suggestionStrip))
        child(R.id.quickMessagesView, 0).performClick()
        assertTrue(shown(R.id.iconsContainer))
        k.click(R.id.typingShortcutsToggle)
        // Child 1 is used because child 0 is the text sticker chip covered by
        // textStickerChipShowsAllStickers.
        child(R.id.typingShortcutsView, 1).performClick()
        assertTrue(shown(R.id.iconsContainer))
        viewModel.state = TopViewState(candidatesExpanded = true, candidates = Candidates(listOf("候補")))
        child(R.id.candidateView, 1).performClick()
        assertTrue(shown(R.id.iconsContainer))
        // The final text is each insertion in order: clipboard, quick message, shortcut, then the
        // candidate.
        assertEquals("copied 今向かっていますよろしく候補", k.text)
    }

    @Test
    fun quickMessagesCloseAndSettingsOpenTheSystemsInputMethodSettings() {
        k.click(R.id.quickMessageIcon)
        // Two different settings views, one reached while quick messages are open and one from the
        // icon row after closing them, launch the same system screen.
        k.click(R.id.settings_icon)
        assertEquals(ACTION_INPUT_METHOD_SETTINGS, nextActivity().action)
        k.click(R.id.suggestionStripClose)
        assertTrue(shown(R.id.quickMessageIcon))
        k.click(R.id.settingsIcon)
        assertEquals(ACTION_INPUT_METHOD_SETTINGS, nextActivity().action)
    }

    @Test
    fun micListensUntilItsFirstResultGoesIntoTheField() {
        // A long press starts recognition; while it listens, the mic icon is replaced by the voice
        // input icon.
        k.view<View>(R.id.micIcon).performLongClick()
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(ACTION_RECOGNIZE_SPEECH, recognizer.lastRecognizerIntent.action)
        assertEquals(NORMAL, state(R.id.micIcon))
        assertEquals(listOf(false, true), listOf(R.id.micIcon, R.id.voiceInputIcon).map(::shown))
        // Only the first of the recognizer's alternatives is committed.
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(RESULTS_RECOGNITION, arrayListOf("はい", "杯")) })
        assertEquals("はい", k.text)
        assertTrue(shown(R.id.micIcon))

        k.click(R.id.micIcon)
        k.click(R.id.voiceInputIcon)
        assertEquals(listOf(true, false), listOf(R.id.micIcon, R.id.voiceInputIcon).map(::shown))
    }

    @Test
    fun typingToggleClearsAnActiveToggleStateElseOpensOrClosesTheShortcuts() {
        // An active toggle state makes the toggle reset the whole state to the default instead of
        // opening the shortcuts.
        viewModel.state = TopViewState(toggleState = ToggleState(active = true))
        k.click(R.id.typingShortcutsToggle)
        assertEquals(TopViewState(), viewModel.state)
        k.click(R.id.typingShortcutsToggle)
        assertTrue(shown(R.id.typingShortcutsView))
        assertEquals(96, k.view<View>(R.id.typingShortcutsView).minimumHeight) // the top bar's 48dp
        k.click(R.id.typingShortcutsToggle)
        assertTrue(shown(R.id.iconsContainer))
    }

    @Test
    fun textStickerChipShowsAllStickers() {
        k.click(R.id.typingShortcutsToggle)
        val chip = child(R.id.typingShortcutsView, 0)
        // The chip's laid-out x must match what TopView reports through textStickerXPos.
        assertEquals(chip.x, k.view<TopView>(R.id.topView).textStickerXPos)
        chip.performClick()
        k.idle()
        assertEquals("All stickers", k.view<TextView>(R.id.tvTitle).text)
        assertTrue(shown(R.id.clContent))
    }

    @Test
    fun promotedItemLoopsForAnUnpaidUserAndOpensItsLink() {
        val item = k.view<LottieAnimationView>(R.id.promotedItem)
        // The animation's composition may not be loaded yet, so the loop idles until it is.
        while (item.composition == null) k.idle()
        assertTrue(item.isShown)
        assertEquals(1, item.repeatCount) // Robolectric records an infinite repeat (-1) as 1
        k.click(R.id.promotedItem)
        // The promotion's link arrives as the started intent's data.
        assertEquals(Uri.parse("https://example.com/premium"), nextActivity().data)

        val paid = BillingClientLifecycle().apply { isPaid = true }
        // setupEditor with a provider backed by a paid billing state hides the item again.
        k.view<TopView>(R.id.topView).setupEditor(EditorInfo(), PromotionProvider(paid))
        assertFalse(item.isShown)
    }

    @Test
    fun eachNewFieldStartsFreshWithIconsGrowingInAndOneHighlightedIconBouncing() {
        val clipboard = k.view<View>(R.id.clipboardIcon)
        k.click(R.id.typingShortcutsToggle)
        // A new field resets the bar even though shortcuts mode was open.
        k.ime.onStartInputView(EditorInfo(), false)
        assertTrue(shown(R.id.iconsContainer))
        // Before idling, the icons are still at scale 0 and only the sticker icon bounces; idling
        // lets the growth finish.
        assertEquals(listOf(0f, true, false), listOf(clipboard.scaleX) + bouncing())
        k.idle()
        k.view<View>(R.id.fontIcon).performClick()
        assertEquals(1f, clipboard.scaleX)
        k.ime.onFinishInputView(false)
        assertEquals(listOf(false, false), bouncing())

        // Once a sticker has been clicked, the mic bounces instead of the sticker icon; turning
        // the mic highlight off leaves neither bouncing.
        Settings.getInstance().setClickedSticker(true)
        k.ime.onStartInputView(EditorInfo(), false)
        assertEquals(listOf(false, true), bouncing())
        k.ime.onFinishInputView(false)
        Settings.getInstance().setMicHighlighted(false)
        k.ime.onStartInputView(EditorInfo(), false)
        assertEquals(listOf(false, false), bouncing())
    }

    /**
     * Reads TopView's private YoYo handles by reflection; a null handle, such as one for an
     * animation never started, counts as not bouncing.
     */
    private fun bouncing() = listOf("stickerAnimation", "micAnimation").map {
        val field = TopView::class.java.getDeclaredField(it).apply { isAccessible = true }
        (field.get(k.view(R.id.topView)) as YoYo.YoYoString?)?.isRunning == true
    }
}
