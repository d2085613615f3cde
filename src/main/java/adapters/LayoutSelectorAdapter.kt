/*
 * Lists every input layout as a centered text item in a RecyclerView and marks the one stored in
 * Settings as selected. Tapping an item passes its layout to onSelected. The adapter keeps its own
 * copy of the selected layout, so after Settings changes the owner calls refreshItems to reread it
 * and redraw all items.
 */
package adapters

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethod.latin.settings.Settings
import com.ixtebex.inputlayout.InputLayout
import ui.ViewUtils

/** One item an input layout, the selected one marked; landscape items fill their grid cell. */
class LayoutSelectorAdapter(
    private val itemTextColor: ColorStateList?,
    private val isLandscape: Boolean,
    private val onSelected: (InputLayout) -> Unit,
) : RecyclerView.Adapter<LayoutSelectorAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * This is read at construction, so Settings.init must already have run.
     */
    private var selected = Settings.getInstance().inputLayout

    fun refreshItems() {
        selected = Settings.getInstance().inputLayout
        notifyDataSetChanged()
    }

    /**
     * Positions are enum ordinals, so position 0 is the first entry.
     */
    override fun getItemCount() = InputLayout.entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.gravity = Gravity.CENTER
        text.setPadding(24, 0, 24, 0)
        itemTextColor?.let { text.setTextColor(it) }
        // In landscape each item stretches across its cell; otherwise each item is only as wide as
        // its label.
        val width = if (isLandscape) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        text.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val layout = InputLayout.entries[position]
        holder.text.text = layout.label
        holder.text.isSelected = layout == selected
        ViewUtils.setClickListener(holder.text) { onSelected(layout) }
    }
}
