/*
 * Inflates top_view and keeps the top bar's views as public fields, so they are reached without
 * repeated lookups. The icon row is wrapped in the nested Icons class, whose lookups are scoped to
 * the iconsContainer subtree. Every field is resolved once in the constructor, and an id missing
 * from the inflated tree leaves its field null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.suggestionstrip.topview.CandidateView;
import com.example.android.softkeyboard.suggestionstrip.topview.LanguageToggle;
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon;
import com.example.android.softkeyboard.suggestionstrip.topview.TypingShortcutsView;
import com.ixtebex.topview.layoutselector.TopViewLayoutSelectorView;

/** View binding of top_view.xml, written by hand where a generated one would stand. */
public final class TopViewBinding {
    /**
     * Built in the constructor from iconsContainer rather than looked up by id.
     */
    public final Icons icons;
    public final View iconsContainer;
    public final View topBarContainer;
    public final View modeContainer;
    public final View suggestionStrip;
    public final LinearLayout quickMessagesView;
    public final TypingShortcutsView typingShortcutsView;
    public final View shortcutsEditView;
    public final CandidateView candidateView;
    public final TopViewLayoutSelectorView genericView;
    /**
     * The mic is a TopViewIcon so it can show a state, while voiceInputIcon is a plain view.
     */
    public final TopViewIcon micIcon;
    public final View voiceInputIcon;
    public final View typingShortcutsToggle;
    public final View typingShortcutsToggleIcon;

    private TopViewBinding(View root) {
        iconsContainer = root.findViewById(R.id.iconsContainer);
        // iconsContainer has to be assigned first, because Icons searches only inside it.
        icons = new Icons(iconsContainer);
        topBarContainer = root.findViewById(R.id.topBarContainer);
        modeContainer = root.findViewById(R.id.modeContainer);
        suggestionStrip = root.findViewById(R.id.suggestionStrip);
        quickMessagesView = root.findViewById(R.id.quickMessagesView);
        typingShortcutsView = root.findViewById(R.id.typingShortcutsView);
        shortcutsEditView = root.findViewById(R.id.shortcutsEditView);
        candidateView = root.findViewById(R.id.candidateView);
        genericView = root.findViewById(R.id.genericView);
        micIcon = root.findViewById(R.id.micIcon);
        voiceInputIcon = root.findViewById(R.id.voiceInputIcon);
        typingShortcutsToggle = root.findViewById(R.id.typingShortcutsToggle);
        typingShortcutsToggleIcon = root.findViewById(R.id.typingShortcutsToggleIcon);
    }

    /** top_view.xml is a merge layout, so attachToParent must be true. */
    public static TopViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, LayoutInflater returns the parent rather than the new
        // content, so the constructor searches the whole parent for these ids.
        return new TopViewBinding(inflater.inflate(R.layout.top_view, parent, attachToParent));
    }

    /** Binding of the included top_view_icons.xml. */
    public static final class Icons {
        /**
         * Kept so that getRoot can hand back the icon row as a single view.
         */
        private final View root;
        public final TopViewIcon stickerIcon;
        public final View clipboardIcon;
        public final TopViewIcon fontIcon;
        public final LanguageToggle languageToggle;
        public final View settingsIcon;
        public final TopViewIcon handwritingIcon;
        public final View quickMessageIcon;
        /**
         * A Lottie view, so the promoted item can play an animation rather than show a static
         * image.
         */
        public final LottieAnimationView promotedItem;

        Icons(View root) {
            this.root = root;
            stickerIcon = root.findViewById(R.id.stickerIcon);
            clipboardIcon = root.findViewById(R.id.clipboardIcon);
            fontIcon = root.findViewById(R.id.fontIcon);
            languageToggle = root.findViewById(R.id.languageToggle);
            settingsIcon = root.findViewById(R.id.settingsIcon);
            handwritingIcon = root.findViewById(R.id.handwritingIcon);
            quickMessageIcon = root.findViewById(R.id.quickMessageIcon);
            promotedItem = root.findViewById(R.id.promotedItem);
        }

        /**
         * Returns the iconsContainer view that the icons were looked up in.
         */
        public View getRoot() {
            return root;
        }
    }
}
