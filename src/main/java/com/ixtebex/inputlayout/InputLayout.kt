/*
 * Declaration order sets the default layout (the first entry) and the order of items in the
 * selector.
 */
package com.ixtebex.inputlayout

/** The keyboard's input layouts; the language toggle shows the selected one's label. */
enum class InputLayout(val label: String) {
    KANA("かな"),
    ROMAJI("ローマ字"),
    QWERTY("ABC"),
}
