/*
 * Keeps the top bar's state as one immutable TopViewState and handles every tap from the bar's
 * views. Each handler builds a new state with copy and assigns it to state, whose setter notifies
 * the single listener, so the view redraws from the whole state every time. Persistent flags and
 * the chosen layout go to Settings, text goes into the field through the inputConnection lambda,
 * and sticker work is delegated to StickerSuggestionsViewModel. onStartInput replaces the whole
 * state, dropping any mode left open from the previous field.
 */
package topbar

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.R
import com.ixtebex.inputlayout.InputLayout
import common.CallbackResult
import g8.StickerSuggestionsViewModel
import promotion.PromotedItem
import promotion.PromotionProvider

/** Holds the top bar's state; every change is rendered by the listener, TopView. */
class TopViewModel(
    private val context: Context,
    private val stickers: StickerSuggestionsViewModel,
    private val inputConnection: () -> InputConnection?,
) {
    interface Listener {
        fun onStateChanged(update: TopViewState)
    }

    private var stateListener: Listener? = null
    private var current = TopViewState()
    /**
     * At most one recognizer exists at a time, because onMicClicked destroys the previous one
     * before making another.
     */
    private var recognizer: SpeechRecognizer? = null

    var state: TopViewState
        get() = current
        set(value) {
            // Every assignment notifies the listener, even with an unchanged value, so state =
            // current forces a redraw.
            current = value
            stateListener?.onStateChanged(value)
        }

    val suggestionStripController = SuggestionStripController(this)
    val quickMessagesController = QuickMessagesController(this)

    fun setListener(listener: Listener) {
        stateListener = listener
        // The current state is pushed at once, so a newly attached view draws without waiting for
        // a change.
        listener.onStateChanged(current)
    }

    /** A new field: fresh state with the icons growing in, and the promoted item where one is offered. */
    fun onStartInput(
        editorInfo: EditorInfo,
        provider: PromotionProvider,
        onPromotedItem: (PromotedItem, String) -> CallbackResult?,
    ) {
        val item = provider.getPromotedItem()
        state = TopViewState(
            animateIcons = true,
            promotedItemVisible = item != null,
            languageToggleState = TopViewState.LanguageToggleState(button = Settings.getInstance().inputLayout.label),
        )
        if (item != null) {
            // The animation is read from assets as text and handed over together with the item;
            // the callback's result is ignored.
            onPromotedItem(item, context.assets.open(item.animationAsset).bufferedReader().use { it.readText() })
        }
    }

    fun getIconAnimationDuration() = context.resources.getInteger(R.integer.config_quick_animation).toLong()

    /** The icons have grown in; they stay put on later renders of this field. */
    fun onDefaultModeShown() {
        // This writes to current directly, so no redraw happens, and later copies keep
        // animateIcons false.
        current = current.copy(animateIcons = false)
    }

    fun onStickerClicked() {
        Settings.getInstance().setClickedSticker(true)
        // The state itself is unchanged; the reassignment only triggers a redraw after the
        // Settings write.
        state = current
        stickers.showAllStickers()
    }

    fun onFontClicked() {
        Settings.getInstance().setCustomFontUsed(!Settings.getInstance().getCustomFontUsed())
        state = current
    }

    fun onClipboardClicked() {
        // With no clip there is nothing to paste. Only the clip's first item is used, and
        // coerceToText turns a URI or intent item into text.
        val clip = context.getSystemService(ClipboardManager::class.java).primaryClip ?: return
        // A cursor position of 1 places the cursor right after the inserted text.
        inputConnection()?.commitText(clip.getItemAt(0).coerceToText(context), 1)
    }

    fun onHandwritingClicked() {
        Settings.getInstance().setIsHandwritingNew(false)
        // Each tap toggles the selection, and the icon stops counting as new on its first tap.
        state = current.copy(handwritingState = current.handwritingState.copy(selected = !current.handwritingState.selected))
    }

    fun onQuickMessageClicked() {
        state = current.copy(quickMessageState = TopViewState.QuickMessageState(unpinnedMode = true, collapsedIconVisible = false))
    }

    fun closeQuickMessages() {
        state = current.copy(quickMessageState = TopViewState.QuickMessageState())
    }

    fun onSettingsClicked() {
        context.startActivity(
            Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun onMicClicked() {
        Settings.getInstance().setMicHighlighted(false)
        recognizer?.destroy()
        // A fresh recognizer is made on every tap. Its listener commits the first recognition
        // result and ends listening on results or on any error.
        recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onResults(results: Bundle) {
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                        ?.let { inputConnection()?.commitText(it, 1) }
                    setListening(false)
                }

                override fun onError(error: Int) = setListening(false)
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onPartialResults(partialResults: Bundle?) {}
                override fun onEvent(eventType: Int, params: Bundle?) {}
            })
            startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH))
        }
        // The voice input icon replaces the mic for as long as listening lasts.
        setListening(true)
    }

    fun onVoiceInputClicked() {
        // stopListening ends recording, but results that still arrive go through onResults and are
        // committed.
        recognizer?.stopListening()
        setListening(false)
    }

    private fun setListening(listening: Boolean) {
        // The two icons are always set to opposite values, so exactly one of them shows.
        state = current.copy(micState = TopViewState.MicState(micVisible = !listening, voiceInputVisible = listening))
    }

    fun onToggleStateClicked() {
        // Resets toggleState to its default, inactive value.
        state = current.copy(toggleState = TopViewState.ToggleState())
    }

    fun openTypingShortcuts() {
        state = current.copy(keyShortcutsMode = true)
    }

    fun closeTypingShortcuts() {
        state = current.copy(keyShortcutsMode = false)
    }

    fun onPromotedItemClicked(item: PromotedItem) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun onLanguageToggleClicked() {
        // Only the active flag changes; fontIconVisible is kept as it was.
        state = current.copy(genericState = current.genericState.copy(active = true))
    }

    fun onLayoutSelected(layout: InputLayout) {
        // The layout is saved first so that Settings and the label agree. A single assignment then
        // closes the selector and shows the new label, so the view renders once.
        Settings.getInstance().inputLayout = layout
        state = current.copy(
            genericState = current.genericState.copy(active = false),
            languageToggleState = current.languageToggleState.copy(button = layout.label),
        )
    }

    fun closeLayoutSelector() {
        state = current.copy(genericState = current.genericState.copy(active = false))
    }

    /** A shortcut, quick message or candidate was chosen: it goes into the field and its mode closes. */
    fun onTextChosen(text: String) {
        inputConnection()?.commitText(text, 1)
        // One assignment closes all three modes, so the view redraws only once.
        state = current.copy(
            keyShortcutsMode = false,
            quickMessageState = TopViewState.QuickMessageState(),
            candidatesExpanded = false,
        )
    }
}
