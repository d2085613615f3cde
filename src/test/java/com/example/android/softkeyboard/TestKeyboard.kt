/*
 * Fields initialise in declaration order, so the service and its input view exist before init lays
 * them out under the field and connects the field. Each action ends by idling the main looper, so
 * work already posted has run before a test asserts.
 */
package com.example.android.softkeyboard

import android.app.Activity
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Does Android's part for the keyboard: starts the service, connects it to a text field as the
 * system does, and lays the input view out under that field on a phone-sized screen.
 */
class TestKeyboard {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val field = EditText(activity)
    /**
     * setupService creates the service and calls onCreate, so onCreateInputView below sees a ready
     * service.
     */
    val ime: SoftKeyboard = Robolectric.setupService(SoftKeyboard::class.java)
    val inputView: View = ime.onCreateInputView()

    init {
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field)
            addView(inputView)
        })
        startInput()
    }

    /** Connects the field, as the system does when it gains focus. */
    fun startInput() {
        val info = EditorInfo()
        val connection = field.onCreateInputConnection(info)
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(connection, info)
        ime.onStartInputView(info, false)
        idle()
    }

    /** Types text into the field through the keyboard, and reports the new cursor as the system does. */
    fun type(text: String) {
        ime.currentInputConnection.commitText(text, 1)
        val end = field.selectionEnd
        // Old and new selection both get the new cursor, and -1 means no composing region; after
        // typing "hello" into an empty field, all four positions are 5.
        ime.onUpdateSelection(end, end, end, end, -1, -1)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    val text get() = field.text.toString()

    fun <T : View> view(id: Int): T = inputView.findViewById(id)
}
