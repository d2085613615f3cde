/*
 * Builds the keyboard's top strip and redraws it from each TopViewState that the view model pushes
 * through onStateChanged. bindViewModel must run before any clicks, state updates or setupEditor,
 * because every handler and the default-mode rendering use the stored view model. Each update
 * first picks one layout mode, which decides which containers are shown, and then refreshes every
 * icon's visibility and highlight. The sticker and mic bounce animations share stopAnimations, so
 * starting either one ends the other. Promoted items arrive as animation JSON through the callback
 * that setupEditor hands to the view model.
 */
package com.example.android.softkeyboard.suggestionstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import promotion.PromotedItem;
import promotion.PromotionProvider;

import com.airbnb.lottie.LottieDrawable;
import com.android.inputmethod.latin.settings.Settings;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.example.android.softkeyboard.R;
import com.example.android.softkeyboard.suggestionstrip.topview.TopViewIcon;

import common.CallbackResult;

import databinding.TopViewBinding;

import java.util.Arrays;

import topbar.TopViewModel;
import topbar.TopViewState;

public class TopView extends LinearLayout implements TopViewModel.Listener {

    /**
     * Null until bindViewModel runs. The click handlers, setupEditor, animateIconsIn and the
     * default layout branch all dereference it.
     */
    private TopViewModel viewModel;

    /**
     * Handle to the looping sticker bounce, kept so that stopAnimations can end it. It is null
     * until startStickerAnimation runs.
     */
    private YoYo.YoYoString stickerAnimation;

    private YoYo.YoYoString micAnimation;

    private final TopViewBinding binding;


    public TopView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflates the layout with this view as parent and attaches it, so the binding's views
        // become children of this LinearLayout.
        binding = TopViewBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void stopAnimations() {
        // Either handle is still null if that animation was never started.
        if (stickerAnimation != null) stickerAnimation.stop();
        if (micAnimation != null) micAnimation.stop();
    }

    @Override
    public void onStateChanged(TopViewState update) {
        // The layout mode is applied before the icon states. The icon updates run in every mode,
        // even when their container is hidden.
        updateLayoutState(update);
        updateIconVisibilities(update);
    }

    public void startStickerAnimation() {
        // Stopping both animations first means only one bounce runs at a time, so starting this
        // one also ends a running mic bounce.
        stopAnimations();
        // An infinite repeat keeps bouncing until stopAnimations is called.
        stickerAnimation = YoYo.with(Techniques.Bounce)
            .duration(1200)
            .repeat(YoYo.INFINITE)
            .playOn(binding.icons.stickerIcon);
    }

    public void startMicAnimation() {
        stopAnimations();
        micAnimation = YoYo.with(Techniques.Bounce)
            .duration(1200)
            .repeat(YoYo.INFINITE)
            .playOn(binding.micIcon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The height is known only after the first layout pass, which a posted action follows.
        post(() -> binding.typingShortcutsView.setTopViewHeight(getHeight()));
    }

    public void bindViewModel(TopViewModel viewModel) {
        this.viewModel = viewModel;

        viewModel.getSuggestionStripController().bindView(binding.suggestionStrip);
        viewModel.getQuickMessagesController().bindView(binding.quickMessagesView);
        binding.typingShortcutsView.setViewModel(viewModel);
        binding.candidateView.setViewModel(viewModel);
        binding.genericView.setViewModel(viewModel);
        binding.icons.languageToggle.setViewModel(viewModel);

        // The listener is set only after every child view has been given the view model or its
        // controller.
        viewModel.setListener(this);
        bindClickListeners();
    }

    private void bindClickListeners() {
        binding.icons.handwritingIcon.setOnClickListener(this::onHandwritingClick);

        binding.icons.quickMessageIcon.setOnClickListener(this::onQuickMessageClick);

        binding.icons.settingsIcon.setOnClickListener(this::onSettingsClick);

        binding.micIcon.setOnClickListener(this::onMicClick);
        // performClick runs the same onMicClick listener, so a long press behaves as a tap and
        // counts as handled when a click listener is set.
        binding.micIcon.setOnLongClickListener(view -> view.performClick());

        binding.voiceInputIcon.setOnClickListener(this::onVoiceInputClick);

        binding.icons.stickerIcon.setOnClickListener(this::onStickerClick);

        binding.icons.fontIcon.setOnClickListener(this::onFontClick);

        binding.icons.clipboardIcon.setOnClickListener(this::onClipboardClick);
    }

    /**
     * Used as a View.OnClickListener, the returned CallbackResult is discarded. Each handler plays
     * feedback through Settings before forwarding the click to the view model.
     */
    private CallbackResult onStickerClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onStickerClicked();
        return null;
    }

    private CallbackResult onFontClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onFontClicked();
        return null;
    }

    private CallbackResult onClipboardClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onClipboardClicked();
        return null;
    }

    private void onHandwritingClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onHandwritingClicked();
    }

    private void onQuickMessageClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onQuickMessageClicked();
    }

    private CallbackResult onSettingsClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onSettingsClicked();
        return null;
    }

    private CallbackResult onMicClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onMicClicked();
        return null;
    }

    private CallbackResult onVoiceInputClick(View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        viewModel.onVoiceInputClicked();
        return null;
    }

    /**
     * The state is the one captured when setTypingShortcutsToggleIconVisibility last set the
     * listener, which is the most recently rendered update.
     */
    private void onTypingToggleClick(TopViewState state, View view) {
        Settings.getInstance().generateAudioHapticFeedback(0, view);
        dispatchTypingToggle(state);
    }

    /**
     * An active toggle state takes precedence. Otherwise the toggle closes the shortcuts in
     * keyShortcutsMode and opens them outside it.
     */
    private void dispatchTypingToggle(TopViewState state) {
        // For example, with toggleState.active and keyShortcutsMode both true, this calls
        // onToggleStateClicked instead of closing the shortcuts.
        if (state.toggleState.active) {
            viewModel.onToggleStateClicked();
        } else if (state.keyShortcutsMode) {
            closeTypingShortcuts();
        } else {
            openTypingShortcuts();
        }
    }

    private void openTypingShortcuts() {
        viewModel.openTypingShortcuts();
    }

    private void closeTypingShortcuts() {
        viewModel.closeTypingShortcuts();
    }

    private void updateVisibility(TopViewState update) {
        // GONE removes the whole strip from layout, but the rest of onStateChanged still
        // configures the child views.
        setVisibility(update.visible ? View.VISIBLE : View.GONE);
    }

    private void updateIconVisibilities(TopViewState update) {
        setFontIconVisibility(update);
        setClipboardIconVisibility(update);
        setStickerGifIconVisibility(update);
        setMicIconVisibility(update);

        setCollapsedQuickMessageIconVisibility(update);
        setLanguageToggleIconVisibility(update);
        setTypingShortcutsViewVisibility(update);
        setSettingsIconVisibility(update);
        setPromotedItemIconVisibility(update);
        setTypingShortcutsToggleIconVisibility(update);
        setHandwritingIconVisibility(update);

        setCandidatesViewVisibility(update);
    }

    private void setCandidatesViewVisibility(TopViewState update) {
        // The loading flag is set first, then the items and extras replace the shown candidates on
        // every update.
        binding.candidateView.setIsLoading(update.candidates.isLoading);
        binding.candidateView.setCandidates(update.candidates.items, update.candidates.extras);
    }

    private void setHandwritingIconVisibility(TopViewState update) {
        binding.icons.handwritingIcon.setVisibility(update.handwritingState.iconVisible ? VISIBLE : GONE);
        // Selected takes precedence. Otherwise the icon is HIGHLIGHTED while Settings reports
        // handwriting as new, and NORMAL after that.
        binding.icons.handwritingIcon.setState(update.handwritingState.selected ? TopViewIcon.State.SELECTED : Settings.getInstance().getIsHandwritingNew() ? TopViewIcon.State.HIGHLIGHTED : TopViewIcon.State.NORMAL);
    }

    private void setLanguageToggleIconVisibility(TopViewState update) {
        binding.icons.languageToggle.setVisibility(update.languageToggleState.visible ? VISIBLE : GONE);
        binding.icons.languageToggle.setButton(update.languageToggleState.button);
    }

    private void setClipboardIconVisibility(TopViewState update) {
        // The clipboard icon is shown in every state. The update is not consulted.
        binding.icons.clipboardIcon.setVisibility(VISIBLE);
    }

    private void setStickerGifIconVisibility(TopViewState update) {
        binding.icons.stickerIcon.setVisibility(update.stickerIconVisible ? VISIBLE : GONE);
        // The icon stays HIGHLIGHTED until Settings records a sticker click.
        binding.icons.stickerIcon.setState(Settings.getInstance().hasClickedSticker() ?
                TopViewIcon.State.NORMAL : TopViewIcon.State.HIGHLIGHTED);
    }

    private void setCollapsedQuickMessageIconVisibility(TopViewState update) {
        binding.icons.quickMessageIcon.setVisibility(update.quickMessageState.collapsedIconVisible ? VISIBLE : GONE);
    }

    private void setPromotedItemIconVisibility(TopViewState update) {
        binding.icons.promotedItem.setVisibility(update.promotedItemVisible ? VISIBLE : GONE);
    }

    private void setFontIconVisibility(TopViewState update) {
        binding.icons.fontIcon.setVisibility(update.genericState.fontIconVisible ? VISIBLE : GONE);
        // The icon is highlighted while Settings reports that a custom font is in use.
        binding.icons.fontIcon.setState(Settings.getInstance().getCustomFontUsed() ? TopViewIcon.State.HIGHLIGHTED : TopViewIcon.State.NORMAL);
    }

    private void setSettingsIconVisibility(TopViewState update) {
        // The settings icon is shown in every state, whatever the update holds.
        binding.icons.settingsIcon.setVisibility(VISIBLE);
    }

    private void setMicIconVisibility(TopViewState update) {
        final boolean hasMicHighlighted = Settings.getInstance().hasMicHighlighted();

        binding.micIcon.setVisibility(update.micState.micVisible ? VISIBLE : GONE);
        binding.voiceInputIcon.setVisibility(update.micState.voiceInputVisible ? VISIBLE : GONE);
        binding.micIcon.setState(hasMicHighlighted ? TopViewIcon.State.HIGHLIGHTED : TopViewIcon.State.NORMAL);

        // When the mic is hidden, its space becomes right padding on the icons row and on the
        // shortcuts view. With micVisible false the padding is the expanded_quick_messages_height
        // dimension in pixels; with micVisible true it is 0.
        final int paddingRight = update.micState.micVisible ? 0 : getResources().getDimensionPixelSize(R.dimen.expanded_quick_messages_height);
        binding.icons.getRoot().setPadding(0, 0, paddingRight, 0);
        binding.typingShortcutsView.setPadding(0, 0, paddingRight, 0);
        binding.icons.languageToggle.setExtraPaddingRequired(!update.micState.micVisible);
    }

    private void setTypingShortcutsViewVisibility(TopViewState update) {
        binding.typingShortcutsView.update(update);
    }

    private void setTypingShortcutsToggleIconVisibility(TopViewState update) {
        binding.typingShortcutsToggle.setVisibility(VISIBLE);
        // The rotation marks the mode: 180 in keyShortcutsMode, 90 when only the toggle state is
        // active, and 0 otherwise. keyShortcutsMode wins here even when the toggle is also active.
        int rotation = 0;
        if (update.keyShortcutsMode) {
            rotation = 180;
        } else if (update.toggleState.active) {
            rotation = 90;
        }
        binding.typingShortcutsToggleIcon.setRotation(rotation);
        // The listener is registered again on every update, so a click always acts on this
        // update's state.
        binding.typingShortcutsToggle.setOnClickListener(view -> onTypingToggleClick(update, view));
    }

    public void setupEditor(EditorInfo editorInfo, PromotionProvider promotionProvider) {
        // The view model calls loadPromotedAnimation back with the item and its animation JSON.
        viewModel.onStartInput(editorInfo, promotionProvider, this::loadPromotedAnimation);
    }

    private CallbackResult loadPromotedAnimation(PromotedItem promotedItem, String animation) {
        binding.icons.promotedItem.setAnimationFromJson(animation);
        // Looping promoted items repeat without end, others play once.
        binding.icons.promotedItem.setRepeatCount(promotedItem.isLooping() ? LottieDrawable.INFINITE : 0);
        binding.icons.promotedItem.playAnimation();
        // The listener is replaced for each loaded item, so a click reports the item currently
        // shown.
        binding.icons.promotedItem.setOnClickListener(view -> onPromotedClick(promotedItem, view));
        return null;
    }

    private void onPromotedClick(PromotedItem promotedItem, View view) {
        viewModel.onPromotedItemClicked(promotedItem);
    }

    public float getTextStickerXPos() {
        // Delegates to the shortcuts view, which holds the text sticker's position.
        return binding.typingShortcutsView.getTextStickerXPos();
    }

    private void animateIconsIn(TopViewState update) {
        // Only the default-mode branch of updateLayoutState calls this.
        if (!update.animateIcons) {
            return;
        }
        for (View icon : Arrays.<View>asList(
            binding.icons.stickerIcon,
            binding.icons.clipboardIcon,
            binding.icons.fontIcon,
            binding.icons.languageToggle,
            binding.icons.settingsIcon,
            binding.icons.handwritingIcon,
            binding.icons.quickMessageIcon,
            binding.suggestionStrip.findViewById(R.id.settings_icon)
        )) {
            // Each icon restarts from zero scale and grows to full size over the view model's
            // duration. setListener(null) clears any listener left on the view's shared animator.
            icon.setScaleX(0);
            icon.setScaleY(0);
            icon
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(viewModel.getIconAnimationDuration())
                .setListener(null);
        }

        // The promoted item's Lottie animation replays together with the icons.
        binding.icons.promotedItem.playAnimation();
    }

    private void updateLayoutState(TopViewState kwsTopViewUpdate) {
        // Each mode branch below returns early, so the first true flag wins, in this order:
        // generic, key shortcuts, shortcuts edit, unpinned, expanded. With none set, the default
        // layout is shown.
        updateVisibility(kwsTopViewUpdate);

        // Generic Mode
        if (kwsTopViewUpdate.genericState.active) {
            //Hide the old top view
            binding.iconsContainer.setVisibility(GONE);
            // Generic mode is the only one that also hides topBarContainer. Only genericView
            // remains visible.
            binding.suggestionStrip.setVisibility(GONE);
            binding.modeContainer.setVisibility(GONE);
            binding.candidateView.setVisibility(GONE);
            binding.shortcutsEditView.setVisibility(GONE);
            binding.topBarContainer.setVisibility(GONE);
            binding.typingShortcutsView.setVisibility(GONE);
            binding.genericView.setVisibility(VISIBLE);
            binding.genericView.show();
            return;
        }

        // Key Shortcuts mode
        if (kwsTopViewUpdate.keyShortcutsMode) {
            // Key shortcuts mode shows typingShortcutsView inside modeContainer. Edit mode below
            // shows shortcutsEditView there instead.
            binding.topBarContainer.setVisibility(VISIBLE);
            binding.suggestionStrip.setVisibility(GONE);
            binding.genericView.setVisibility(GONE);
            binding.iconsContainer.setVisibility(GONE);
            binding.candidateView.setVisibility(GONE);
            binding.shortcutsEditView.setVisibility(GONE);
            binding.modeContainer.setVisibility(VISIBLE);
            binding.typingShortcutsView.setVisibility(VISIBLE);
            return;
        }

        // Key Shortcuts Edit mode
        if (kwsTopViewUpdate.keyShortcutsEditMode) {
            binding.topBarContainer.setVisibility(VISIBLE);
            binding.suggestionStrip.setVisibility(GONE);
            binding.genericView.setVisibility(GONE);
            binding.iconsContainer.setVisibility(GONE);
            binding.candidateView.setVisibility(GONE);
            binding.modeContainer.setVisibility(VISIBLE);
            binding.shortcutsEditView.setVisibility(VISIBLE);
            binding.typingShortcutsView.setVisibility(GONE);
            return;
        }

        // Unpin Candidates View mode
        if (kwsTopViewUpdate.quickMessageState.unpinnedMode) {
            // Unpinned mode is the only mode that keeps the suggestion strip visible.
            binding.topBarContainer.setVisibility(VISIBLE);
            binding.suggestionStrip.setVisibility(VISIBLE);
            binding.iconsContainer.setVisibility(GONE);
            binding.genericView.setVisibility(GONE);
            binding.candidateView.setVisibility(GONE);
            binding.modeContainer.setVisibility(VISIBLE);
            binding.shortcutsEditView.setVisibility(GONE);
            binding.typingShortcutsView.setVisibility(GONE);
            return;
        }

        // Expanded Candidates View mode
        if (kwsTopViewUpdate.candidatesExpanded) {
            binding.topBarContainer.setVisibility(VISIBLE);
            binding.genericView.setVisibility(GONE);
            binding.suggestionStrip.setVisibility(GONE);
            binding.iconsContainer.setVisibility(GONE);
            binding.shortcutsEditView.setVisibility(GONE);
            binding.modeContainer.setVisibility(VISIBLE);
            // Expanded mode shows candidateView inside modeContainer.
            binding.candidateView.setVisibility(VISIBLE);
            binding.typingShortcutsView.setVisibility(GONE);
            return;
        }

        // Default mode, since everything is in the default state, we will just display what we should
        // normally be displaying.
        binding.topBarContainer.setVisibility(VISIBLE);

        binding.genericView.setVisibility(GONE);
        binding.modeContainer.setVisibility(GONE);
        binding.candidateView.setVisibility(GONE);
        binding.suggestionStrip.setVisibility(GONE);
        binding.shortcutsEditView.setVisibility(GONE);

        // In default mode, only the icons row is shown under topBarContainer.
        binding.iconsContainer.setVisibility(VISIBLE);
        binding.typingShortcutsView.setVisibility(GONE);

        // Only default mode animates the icons in and notifies the view model; every other mode
        // returns before reaching this.
        animateIconsIn(kwsTopViewUpdate);
        viewModel.onDefaultModeShown();
    }
}
