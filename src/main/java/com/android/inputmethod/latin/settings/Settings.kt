/*
 * Wraps one private SharedPreferences file and the AudioManager behind a single process-wide
 * instance. Settings.init must run before getInstance, because the instance is a lateinit property
 * and reading it earlier throws UninitializedPropertyAccessException. The Boolean flags share the
 * put helper, whose apply writes to disk asynchronously but updates memory at once, so a read
 * right after a set already sees the new value.
 */
package com.android.inputmethod.latin.settings

import android.content.Context
import android.media.AudioManager
import android.view.HapticFeedbackConstants
import android.view.View
import com.ixtebex.inputlayout.InputLayout

/** The keyboard's settings and one-time feature flags, kept in SharedPreferences. */
class Settings private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("keyboard_settings", Context.MODE_PRIVATE)
    private val audioManager = context.getSystemService(AudioManager::class.java)

    /** A tap's feedback: haptic, then the key click sound. The top bar's taps all pass code 0. */
    @Suppress("UNUSED_PARAMETER")
    fun generateAudioHapticFeedback(code: Int, view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD)
    }

    fun hasClickedSticker() = prefs.getBoolean(CLICKED_STICKER, false)

    fun setClickedSticker(clicked: Boolean) = put(CLICKED_STICKER, clicked)

    /**
     * This defaults to true, so handwriting counts as new until setIsHandwritingNew(false) is
     * called.
     */
    fun getIsHandwritingNew() = prefs.getBoolean(HANDWRITING_NEW, true)

    fun setIsHandwritingNew(isNew: Boolean) = put(HANDWRITING_NEW, isNew)

    fun getCustomFontUsed() = prefs.getBoolean(CUSTOM_FONT_USED, false)

    fun setCustomFontUsed(used: Boolean) = put(CUSTOM_FONT_USED, used)

    /**
     * This also defaults to true, so the mic stays highlighted until the flag is cleared.
     */
    fun hasMicHighlighted() = prefs.getBoolean(MIC_HIGHLIGHTED, true)

    fun setMicHighlighted(highlighted: Boolean) = put(MIC_HIGHLIGHTED, highlighted)

    /**
     * The layout is stored by enum name, and the first entry is returned when nothing is stored. A
     * stored name that is no longer an entry makes valueOf throw IllegalArgumentException.
     */
    var inputLayout: InputLayout
        get() = InputLayout.valueOf(prefs.getString(INPUT_LAYOUT, null) ?: InputLayout.entries[0].name)
        set(layout) = prefs.edit().putString(INPUT_LAYOUT, layout.name).apply()

    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    companion object {
        private const val CLICKED_STICKER = "clicked_sticker"
        private const val HANDWRITING_NEW = "handwriting_new"
        private const val CUSTOM_FONT_USED = "custom_font_used"
        private const val MIC_HIGHLIGHTED = "mic_highlighted"
        private const val INPUT_LAYOUT = "input_layout"

        private lateinit var instance: Settings

        @JvmStatic
        fun init(context: Context) {
            instance = Settings(context.applicationContext)
        }

        @JvmStatic
        fun getInstance() = instance
    }
}
