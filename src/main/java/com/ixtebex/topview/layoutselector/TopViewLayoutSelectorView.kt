/*
 * Hosts a list of selectable layouts and forwards choices and the close tap to a TopViewModel.
 * setViewModel must run before show or resetAdapter, since it creates the adapter and grid manager
 * they use. Landscape shows a one-row grid; portrait shows a horizontal list.
 */
package com.ixtebex.topview.layoutselector

import res.Styleables

import ui.ThemeUtils
import ui.ViewUtils

import databinding.LayoutSelectorBinding

import adapters.LayoutSelectorAdapter

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import topbar.TopViewModel

class TopViewLayoutSelectorView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
  private lateinit var vm: TopViewModel
  private val binding = LayoutSelectorBinding.inflate(LayoutInflater.from(context), this, true)
  private lateinit var adapter: LayoutSelectorAdapter
  private lateinit var gridLayoutManager: GridLayoutManager
  private val itemTextColor = ThemeUtils.getColorStateList(context, attrs, Styleables.layoutSelector, Styleables.layoutSelectorItemTextColor)

  fun show() = resetAdapter(false)

  // When hiding, the scroll position is kept. The span count is reset after refreshing, so the
  // grid stays one row if the item count changed; in portrait the grid manager is updated though
  // not attached.
  fun resetAdapter(isHiding: Boolean) {
    if (!isHiding) {
      binding.recyclerView.scrollToPosition(0)
    }
    adapter.refreshItems()
    gridLayoutManager.spanCount = adapter.itemCount
  }

  fun setViewModel(viewModel: TopViewModel) {
    this.vm = viewModel
    val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    adapter = LayoutSelectorAdapter(itemTextColor, isLandscape, { vm.onLayoutSelected(it) })
    // The span count equals the item count, so with 5 items there are 5 columns and all items fit
    // in one row.
    gridLayoutManager =
        GridLayoutManager(context, adapter.itemCount, GridLayoutManager.VERTICAL, false)
    binding.recyclerView.adapter = adapter
    binding.recyclerView.setHasFixedSize(true)
    binding.recyclerView.itemAnimator = null
    binding.recyclerView.layoutManager =
        if (isLandscape) {
          gridLayoutManager
        } else {
          LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    ViewUtils.setClickListener(binding.ivClose) { vm.closeLayoutSelector() }
  }
}
