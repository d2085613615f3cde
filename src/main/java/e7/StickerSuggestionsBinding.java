/*
 * Inflates sticker_suggestions and holds its expand button. The nested Content class holds the
 * sticker panel's views found under clContent. Content lookups are scoped to that container, and
 * an id absent from the tree leaves its field null.
 */
package e7;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.example.android.softkeyboard.R;

/** View binding of sticker_suggestions.xml, written by hand where a generated one would stand. */
public final class StickerSuggestionsBinding {
    public final LottieAnimationView btnStickerSuggestionExpand;
    public final Content clContent;

    private StickerSuggestionsBinding(View root) {
        btnStickerSuggestionExpand = root.findViewById(R.id.btnStickerSuggestionExpand);
        // The container is looked up first and becomes Content's search root.
        clContent = new Content(root.findViewById(R.id.clContent));
    }

    /** sticker_suggestions.xml is a merge layout, so attachToParent must be true. */
    public static StickerSuggestionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, inflate returns the parent, so the ids are searched across the
        // whole parent.
        return new StickerSuggestionsBinding(inflater.inflate(R.layout.sticker_suggestions, parent, attachToParent));
    }

    /** Binding of the included sticker_suggestions_content.xml. */
    public static final class Content {
        /**
         * Returned by getRoot as the panel's container.
         */
        private final View root;
        public final View clBottomSheet;
        public final View ivMa;
        /**
         * Typed as a TextView so the panel's title can be set.
         */
        public final TextView tvTitle;
        public final View btnSuggestions;
        public final View btnClose;
        public final RecyclerView rvStickers;

        Content(View root) {
            this.root = root;
            clBottomSheet = root.findViewById(R.id.clBottomSheet);
            ivMa = root.findViewById(R.id.ivMa);
            tvTitle = root.findViewById(R.id.tvTitle);
            btnSuggestions = root.findViewById(R.id.btnSuggestions);
            btnClose = root.findViewById(R.id.btnClose);
            rvStickers = root.findViewById(R.id.rvStickers);
        }

        public View getRoot() {
            return root;
        }
    }
}
