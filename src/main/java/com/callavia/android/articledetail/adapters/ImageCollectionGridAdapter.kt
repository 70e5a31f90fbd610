package com.callavia.android.articledetail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.articledetail.model.Article
import com.callavia.android.databinding.ItemCollectionGalleryBinding

/**
 * The images of an image collection as grid thumbnails; tapping one calls listener with its index.
 */
class ImageCollectionGridAdapter(private val listener: (Int) -> Unit) :
    RecyclerView.Adapter<ImageCollectionGridAdapter.GridHolder>() {

    private var items = listOf<Article>()

    fun setItems(list: List<Article>) {
        // A copy, so later changes to the caller's list cannot alter the rows without a notify.
        items = list.toList()
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    /** The page layout fills its parent, so a row is made a square third of the grid's width. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GridHolder(ItemCollectionGalleryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .apply { root.layoutParams.height = parent.width / 3 })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: GridHolder, position: Int) {
        val item = items[position]
        // The grid prefers the small preview and falls back to the resource. With both empty, the
        // thumbnail is not loaded.
        val url = item.previewImage.ifEmpty { item.resourceUrl }
        if (url.isNotEmpty()) Picasso.get().load(url).into(holder.binding.ivThumb)
        // The index is read at tap time, not captured at bind.
        holder.binding.ivThumb.setOnClickListener { listener(holder.absoluteAdapterPosition) }
    }

    class GridHolder(val binding: ItemCollectionGalleryBinding) : RecyclerView.ViewHolder(binding.root)
}
