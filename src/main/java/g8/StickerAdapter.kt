/*
 * Shows each sticker path of a StickerSuggestions as an image decoded from assets, in list order.
 */
package g8

import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** One image a sticker; a tap calls back with the sticker and its index. */
class StickerAdapter(
    private val suggestions: StickerSuggestions,
    private val onClick: (String, Int) -> Unit,
) : RecyclerView.Adapter<StickerAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount() = suggestions.stickers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val image = ImageView(parent.context)
        // Width equals the list's height, so with full-height items each cell is square.
        image.layoutParams = RecyclerView.LayoutParams(parent.height, ViewGroup.LayoutParams.MATCH_PARENT)
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val sticker = suggestions.stickers[position]
        // The image is decoded again on every bind, and use closes the asset stream once decoding
        // ends.
        holder.image.setImageBitmap(holder.image.context.assets.open(sticker).use(BitmapFactory::decodeStream))
        // The position captured at bind time is the index passed back.
        holder.image.setOnClickListener { onClick(sticker, position) }
    }
}
