/*
 * Describes the whole top bar as one immutable value. The defaults give the plain bar, with the
 * sticker, font, handwriting, mic and language toggle shown and no mode open. Changes are made
 * with copy, so nested states are replaced rather than mutated.
 */
package topbar

/** What the top bar shows. TopView reads it field by field, so each field is a plain Java field. */
data class TopViewState(
    @JvmField val visible: Boolean = true,
    @JvmField val animateIcons: Boolean = false,
    @JvmField val keyShortcutsMode: Boolean = false,
    @JvmField val keyShortcutsEditMode: Boolean = false,
    @JvmField val candidatesExpanded: Boolean = false,
    @JvmField val stickerIconVisible: Boolean = true,
    @JvmField val promotedItemVisible: Boolean = false,
    @JvmField val genericState: GenericState = GenericState(),
    @JvmField val quickMessageState: QuickMessageState = QuickMessageState(),
    @JvmField val candidates: Candidates = Candidates(),
    @JvmField val handwritingState: HandwritingState = HandwritingState(),
    @JvmField val languageToggleState: LanguageToggleState = LanguageToggleState(),
    @JvmField val micState: MicState = MicState(),
    @JvmField val toggleState: ToggleState = ToggleState(),
) {
    /** Active: the layout selector stands in place of the top bar. */
    data class GenericState(@JvmField val active: Boolean = false, @JvmField val fontIconVisible: Boolean = true)

    /** Unpinned: the quick messages strip is open. */
    data class QuickMessageState(
        @JvmField val unpinnedMode: Boolean = false,
        @JvmField val collapsedIconVisible: Boolean = true,
    )

    /**
     * Holds candidate text in two lists, items then extras, plus whether the candidates are still
     * loading.
     */
    data class Candidates(
        @JvmField val items: List<String> = emptyList(),
        @JvmField val extras: List<String> = emptyList(),
        @JvmField val isLoading: Boolean = false,
    )

    /**
     * selected flips on each handwriting tap in TopViewModel.
     */
    data class HandwritingState(@JvmField val iconVisible: Boolean = true, @JvmField val selected: Boolean = false)

    /**
     * button holds the selected input layout's label; onStartInput replaces the empty default.
     */
    data class LanguageToggleState(@JvmField val visible: Boolean = true, @JvmField val button: String = "")

    /** While speech recognition listens, the voice input icon stands in place of the mic. */
    data class MicState(@JvmField val micVisible: Boolean = true, @JvmField val voiceInputVisible: Boolean = false)

    /**
     * onToggleStateClicked sets this back to its default.
     */
    data class ToggleState(@JvmField val active: Boolean = false)
}
