/*
 * Shows a sticker-suggestion panel that a StickerSuggestionsViewModel drives through its
 * ViewCallbacks. setViewModel must run before any click or bottom-sheet callback fires, because
 * those callbacks read the lateinit vm. setStickerSuggestions binds the title, buttons and sticker
 * adapter. showSuggestions and hideSuggestions post their work to the expand button; that work
 * resets the list and the content animation, animates, and then switches between the expanded
 * bottom sheet and the collapsed expand button. isAnimating and animationStartTime are shared by
 * the animation listeners, touch interception and clearSuggestions.
 */
package com.example.android.softkeyboard.sticker_suggestions

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.android.inputmethod.latin.settings.Settings
import com.example.android.softkeyboard.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

import e7.StickerSuggestionsBinding

import g8.StickerAdapter
import g8.StickerSuggestions
import g8.StickerSuggestionsViewModel

import hj.Logger
import ni.DisplayUtils

class StickerSuggestionsView(
        cxt: Context,
        attrs: AttributeSet
) :
        ConstraintLayout(cxt, attrs), StickerSuggestionsViewModel.ViewCallbacks {

    private val binding = StickerSuggestionsBinding.inflate(LayoutInflater.from(context), this, true)

    private lateinit var vm : StickerSuggestionsViewModel

    /**
     * Set true when a show or hide animation starts and false when it ends; while true,
     * onInterceptTouchEvent claims every touch, so child views receive none.
     */
    private var isAnimating : Boolean = false
    /**
     * -1 means no show animation is pending. animateShow stamps the current animation time here
     * just before starting, and clearSuggestions resets it to -1, so a show animation that ends
     * after a clear or a newer show skips its action.
     */
    private var animationStartTime: Long = -1

    fun setViewModel(stickerSuggestionsViewModel: StickerSuggestionsViewModel){
        this.vm = stickerSuggestionsViewModel
        // Registers this view as the callbacks target, so the view model can call show, hide and
        // clear on it.
        vm.attachView(this)
    }

    override fun setStickerSuggestions(stickerSuggestions: StickerSuggestions) {
        visibility = View.VISIBLE
        bindStickerSuggestions(stickerSuggestions)
        // The expand button stays hidden until collapse or the end of a show makes it visible; its
        // click handler captures this particular suggestions set.
        binding.btnStickerSuggestionExpand.visibility = View.GONE
        binding.btnStickerSuggestionExpand.setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, it)
            vm.onExpandClicked(stickerSuggestions)
        }
    }

    override fun showSuggestions(
            stickerSuggestions: StickerSuggestions,
            isAction: Boolean
    ) {
        // Posting defers the show until the button's queued work has run; getAnimPivot then reads
        // the button's position and size at that point.
        binding.btnStickerSuggestionExpand.post {
            finishShow(stickerSuggestions, isAction)
        }
    }

    override fun hideSuggestions(isAction: Boolean) {
        binding.btnStickerSuggestionExpand.post {
            finishHide(isAction)
        }
    }

    private fun finishHide(isAction: Boolean) {
        resetViews()
        // Only user actions animate the hide; other hides collapse at once.
        if(isAction) animateHide()
        collapse()
    }

    private fun finishShow(stickerSuggestions: StickerSuggestions, isAction: Boolean) {
        resetViews()
        animateShow(stickerSuggestions, isAction)
        expand()
    }

    override fun clearSuggestions(){
        // Resetting the stamp first means the end of any running show animation no longer calls
        // onSuggestionsShown.
        animationStartTime = -1
        hideSuggestions(false)
        binding.clContent.rvStickers.adapter = null
        binding.btnStickerSuggestionExpand.visibility = View.GONE
        binding.btnStickerSuggestionExpand.cancelAnimation()
        visibility = View.GONE
    }

    // Swallow touches while the panel is animating
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isAnimating) return true
        return super.onInterceptTouchEvent(ev)
    }

    override fun getSuggestionsHeight(isCollapsed: Boolean): Int {
        // Collapsed, only the expand button is visible, so its height is reported; expanded, the
        // whole view's height is reported.
        return if(isCollapsed)
            binding.btnStickerSuggestionExpand.height
        else
            height
    }

    private fun collapse() {
        binding.clContent.root.visibility = View.GONE
        binding.btnStickerSuggestionExpand.visibility = View.VISIBLE
        // Guarding on isAnimating keeps a running button animation from restarting on each
        // collapse.
        if(!binding.btnStickerSuggestionExpand.isAnimating)
            binding.btnStickerSuggestionExpand.playAnimation()
    }

    private fun expand() {
        binding.clContent.root.visibility = View.VISIBLE
        configureBottomSheet()
    }
    private fun configureBottomSheet() {

        val bottomSheet = binding.clContent.clBottomSheet
        val bottomSheetParams = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = bottomSheetParams.behavior as? BottomSheetBehavior<*>

        // The sheet opens at peek height. Because it is hideable, a swipe down can reach
        // STATE_HIDDEN, which the callback below turns into vm.onDismiss.
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        behavior?.peekHeight = getPeakHeight()
        behavior?.isHideable = true
        behavior?.addBottomSheetCallback( object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if(newState == BottomSheetBehavior.STATE_HIDDEN){
                    vm.onDismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        } )
        bottomSheet.layoutParams = bottomSheetParams
    }


    private fun getAnimPivot(): PointF? {
        val pivotX = binding.btnStickerSuggestionExpand.x + (binding.btnStickerSuggestionExpand.width / 2)
        val pivotY = binding.btnStickerSuggestionExpand.y + (binding.btnStickerSuggestionExpand.height / 2)

        // Either coordinate being exactly zero (for example x = 0 and width = 0 before layout)
        // yields null; animateHide then returns without animating, and createAnimation returns
        // null so the show runs without animation.
        return if(pivotX == 0.0f || pivotY == 0.0f){
            null
        } else PointF(pivotX, pivotY)
    }

    private val peakHeightRatio = 1.5

    /**
     * Example: a key_height_large of 60 px gives 60 × 1.5 = 90.0, truncated to 90, plus whatever
     * DisplayUtils.dpToPx returns for 46.
     */
    private fun getPeakHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.key_height_large)
            .times(peakHeightRatio).toInt() + DisplayUtils.dpToPx(
            context,
            46
        )
    }

    private fun animateHide(){

        val pivot = getAnimPivot() ?: return
        Logger.debug("Pivot : $pivot")
        // Scales the content from full size to zero around the button's centre, so the panel
        // shrinks into the button.
        val animation = ScaleAnimation(1f, 0f, 1f, 0f, pivot.x, pivot.y)
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animation?) {

                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })

        animation.duration = resources.getInteger(R.integer.config_quick_animation).toLong()
        animation.fillBefore = true

        binding.clContent.root.startAnimation(animation)
    }

    private fun animateShow(stickerSuggestions: StickerSuggestions, isAction: Boolean) {

        // Reveals the expand button and tells the view model the suggestions were shown. It runs
        // at once when there is no animation, otherwise when the animation ends.
        val action : () -> Unit = {
            binding.btnStickerSuggestionExpand.apply {
                visibility = View.VISIBLE
                vm.onSuggestionsShown(stickerSuggestions)
            }
        }
        val anim = createAnimation(isAction)
        if(anim == null){
            action()
            return
        }

        // A newer show moves animationStartTime past this animation's startTime, and a clear sets
        // it to -1; either case makes this check false.
        fun hasStartedSince(anim : Animation) : Boolean {
            return animationStartTime != -1L && animationStartTime <= anim.startTime
        }

        animationStartTime = AnimationUtils.currentAnimationTimeMillis()
        anim.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation) {

                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animation) {

                // Only the latest, uncleared show reveals the button and reports
                // onSuggestionsShown.
                if (hasStartedSince(animation)) {
                    action()
                }
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation) { }
        })

        anim.duration = resources.getInteger(R.integer.config_quick_animation).toLong()
        binding.clContent.root.startAnimation(anim)
    }

    private fun resetViews(){
        // Each show or hide starts with the list at its first sticker and any leftover content
        // animation cancelled.
        binding.clContent.rvStickers.scrollToPosition(0)
        binding.clContent.root.clearAnimation()
    }

    /**
     * Non-action shows use the XML pop animation. Action shows grow from zero around the expand
     * button's centre, or get no animation when there is no pivot.
     */
    private fun createAnimation(isAction: Boolean) : Animation?{

        if(!isAction) return AnimationUtils.loadAnimation(context, R.anim.key_pop_scale_down_animation)

        val pivot = getAnimPivot()?: return null
        Logger.debug("Pivot : $pivot")
        return ScaleAnimation(0f,1f, 0f, 1f, pivot.x, pivot.y)

    }

    private fun bindStickerSuggestions(stickerSuggestions: StickerSuggestions){

        // Shown only in the Malayalam build
        binding.clContent.ivMa.visibility = if ("japanese" == "malayalam") View.VISIBLE else View.GONE

        // The close button, a tap on the content root and a swipe to hidden all end in
        // vm.onDismiss.
        binding.clContent.btnClose.setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, this)
            vm.onDismiss()
        }
        binding.clContent.btnSuggestions.setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, this)
            vm.onSuggestionsButtonClicked(stickerSuggestions)
        }

        binding.clContent.root.setOnClickListener {
            Settings.getInstance().generateAudioHapticFeedback(0, this)
            vm.onDismiss()
        }

        binding.clContent.tvTitle.text = stickerSuggestions.title

        // Each sticker tap plays haptic feedback and passes the sticker, the whole suggestions set
        // and the sticker's index to the view model.
        binding.clContent.rvStickers.adapter = StickerAdapter(
                stickerSuggestions
        ) { sticker, index ->
            Settings.getInstance().generateAudioHapticFeedback(0, this)
            vm.onStickerClicked(sticker, stickerSuggestions, index)
        }
    }
}
