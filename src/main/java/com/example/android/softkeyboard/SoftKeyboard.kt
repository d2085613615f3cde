/*
 * Runs the input method: it creates Settings, builds the input view from input_view, and wires the
 * sticker suggestions model and the top bar model into that view. Both models reach the editor
 * through a lambda that reads currentInputConnection on every use, so they always act on the field
 * in focus. Each new field resets the top bar and starts at most one attention animation. Each
 * selection change feeds the text before the cursor to the sticker suggestions, and finishing the
 * field clears them.
 */
package com.example.android.softkeyboard

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.EditorInfo
import billing.BillingClientLifecycle
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.sticker_suggestions.StickerSuggestionsView
import com.example.android.softkeyboard.suggestionstrip.TopView
import g8.StickerSuggestionsViewModel
import promotion.PromotionProvider
import topbar.TopViewModel

/** The input method: its input view is the top bar over the sticker suggestions panel. */
class SoftKeyboard : InputMethodService() {
    private lateinit var topView: TopView
    private lateinit var stickers: StickerSuggestionsViewModel
    internal lateinit var topViewModel: TopViewModel
        private set
    private val promotions = PromotionProvider(BillingClientLifecycle())

    override fun onCreate() {
        // The theme is set before super.onCreate so that views inflated later use it.
        setTheme(R.style.KeyboardTheme)
        super.onCreate()
        Settings.init(this)
    }

    override fun onCreateInputView(): View {
        val view = layoutInflater.inflate(R.layout.input_view, null)
        // This is created before topViewModel, which takes it as a constructor argument.
        stickers = StickerSuggestionsViewModel(this) { currentInputConnection }
        view.findViewById<StickerSuggestionsView>(R.id.stickerSuggestions).setViewModel(stickers)
        topView = view.findViewById(R.id.topView)
        topViewModel = TopViewModel(this, stickers) { currentInputConnection }
        topView.bindViewModel(topViewModel)
        return view
    }

    override fun onStartInputView(info: EditorInfo, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        topView.setupEditor(info, promotions)
        val settings = Settings.getInstance()
        // The sticker prompt runs until the sticker icon has been clicked; only after that can the
        // mic prompt run.
        if (!settings.hasClickedSticker()) {
            topView.startStickerAnimation()
        } else if (settings.hasMicHighlighted()) {
            topView.startMicAnimation()
        }
    }

    override fun onUpdateSelection(
        oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int,
        candidatesStart: Int, candidatesEnd: Int,
    ) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        // At most WORD_LOOKBACK characters are read. With no connection or no text, an empty
        // string goes in, which clears the suggestions.
        stickers.onTextBeforeCursor(currentInputConnection?.getTextBeforeCursor(WORD_LOOKBACK, 0) ?: "")
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        super.onFinishInputView(finishingInput)
        stickers.clear()
        topView.stopAnimations()
    }

    private companion object {
        const val WORD_LOOKBACK = 32
    }
}
