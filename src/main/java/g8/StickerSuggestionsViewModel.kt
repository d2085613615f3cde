/*
 * Matches the word before the cursor against the sticker file names in assets and pushes the
 * result to an attached ViewCallbacks. With no view attached, each call computes the result and
 * drops it. The view reports back through onSuggestionsShown, which records the title it showed,
 * and through the click handlers, which lead to showAllStickers or to committing a sticker.
 */
package g8

import android.content.ClipDescription
import android.content.Context
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import androidx.core.content.FileProvider
import com.example.android.softkeyboard.R
import java.io.File

/**
 * Suggests the bundled stickers (assets/stickers/<word>_<n>.png) for the word before the cursor,
 * and sends a chosen one into the field as content.
 */
class StickerSuggestionsViewModel(
    private val context: Context,
    private val inputConnection: () -> InputConnection?,
) {
    interface ViewCallbacks {
        fun setStickerSuggestions(stickerSuggestions: StickerSuggestions)
        fun showSuggestions(stickerSuggestions: StickerSuggestions, isAction: Boolean)
        fun hideSuggestions(isAction: Boolean)
        fun clearSuggestions()
        fun getSuggestionsHeight(isCollapsed: Boolean): Int
    }

    private var view: ViewCallbacks? = null
    /**
     * Holds the title of the suggestions the view last reported as shown; it is compared against
     * the current word.
     */
    private var shownTitle: String? = null

    fun attachView(view: ViewCallbacks) {
        this.view = view
    }

    /** Shows the stickers of the word that ends the text; once shown, the same word shows only the button. */
    fun onTextBeforeCursor(text: CharSequence) {
        // Only the trailing run of letters and digits counts: "hi Cat" gives "cat", while "cat "
        // gives "", which clears the suggestions.
        val word = text.takeLastWhile { it.isLetterOrDigit() }.toString().lowercase()
        // The underscore keeps "cat" from matching a file such as "catch_1.png".
        val found = if (word.isEmpty()) emptyList() else stickers("${word}_")
        if (found.isEmpty()) {
            clear()
            return
        }
        val suggestions = StickerSuggestions(word, found)
        view?.setStickerSuggestions(suggestions)
        if (word == shownTitle) view?.hideSuggestions(false) else view?.showSuggestions(suggestions, false)
    }

    fun clear() {
        view?.clearSuggestions()
    }

    fun showAllStickers() {
        val all = StickerSuggestions(context.getString(R.string.all_stickers), stickers(""))
        view?.setStickerSuggestions(all)
        view?.showSuggestions(all, true)
    }

    fun onExpandClicked(stickerSuggestions: StickerSuggestions) {
        view?.showSuggestions(stickerSuggestions, true)
    }

    fun onDismiss() {
        view?.hideSuggestions(true)
    }

    fun onSuggestionsShown(stickerSuggestions: StickerSuggestions) {
        shownTitle = stickerSuggestions.title
    }

    fun onSuggestionsButtonClicked(stickerSuggestions: StickerSuggestions) {
        // The suggestions passed in are not used; this always opens all stickers.
        showAllStickers()
    }

    /** Copies the sticker to the cache and commits it through the FileProvider as a PNG. */
    fun onStickerClicked(sticker: String, stickerSuggestions: StickerSuggestions, index: Int) {
        // A path such as stickers/cat_1.png is copied to the same relative path under cacheDir,
        // overwriting any earlier copy.
        val file = File(context.cacheDir, sticker)
        file.parentFile?.mkdirs()
        context.assets.open(sticker).use { input -> file.outputStream().use { input.copyTo(it) } }
        // The authority is the package name plus .stickers, and getUriForFile throws if the file
        // lies outside the paths FileProvider is configured to share.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.stickers", file)
        val content = InputContentInfo(uri, ClipDescription(stickerSuggestions.title, arrayOf("image/png")))
        // The read-permission flag lets the receiving app open the URI. With no connection, the
        // file is still copied but nothing is sent.
        inputConnection()?.commitContent(content, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null)
    }

    /** The bundled stickers never change, so they are listed once rather than on every keystroke. */
    private val bundled by lazy { context.assets.list(STICKERS).orEmpty().sorted() }

    /**
     * Maps bare names to asset paths, so "cat_1.png" becomes "stickers/cat_1.png".
     */
    private fun stickers(prefix: String) = bundled.filter { it.startsWith(prefix) }.map { "$STICKERS/$it" }

    companion object {
        private const val STICKERS = "stickers"
    }
}
