package g8

/** Stickers to suggest under a title; each sticker is its image's path in assets. */
data class StickerSuggestions(val title: String, val stickers: List<String>)
