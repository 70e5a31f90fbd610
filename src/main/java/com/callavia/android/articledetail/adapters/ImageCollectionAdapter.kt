package com.callavia.android.articledetail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.articledetail.model.Article
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ItemCollectionImageBinding
import com.callavia.android.utilities.Utility

/**
 * The images of an image collection as a list, each with its title, caption, byline and a share
 * button; tapping an image calls listener with its index.
 */
class ImageCollectionAdapter(private val listener: (Int) -> Unit) :
    RecyclerView.Adapter<ImageCollectionAdapter.ImageHolder>() {

    private val items = mutableListOf<Article>()

    /** Appends the children not listed yet, since each update brings every child loaded so far. */
    fun addItems(list: List<Article>) {
        // Old size is the insert start. For example, with 3 listed and an update of 5 that holds
        // those 3, 2 are appended as the range (3, 2).
        val start = items.size
        items.addAll(list.filter { new -> items.none { it.id == new.id } })
        // When nothing is new, the range is empty and no rows change.
        notifyItemRangeInserted(start, items.size - start)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImageHolder(ItemCollectionImageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ImageHolder, position: Int) = holder.binding.run {
        val item = items[position]
        // The list prefers the full resource, falling back to the preview; the grid does the
        // reverse.
        val url = item.resourceUrl.ifEmpty { item.previewImage }
        // Picasso rejects an empty path, so the load is skipped when both urls are empty.
        if (url.isNotEmpty()) Picasso.get().load(url).into(ivThumb)
        tvTitle.text = item.title
        tvTitle.isGone = item.hideHeadlines
        tvContent.text = item.contentAsHtml
        tvContent.isGone = item.hideDetails
        tvByline.text = item.byline
        listOf(tvTitle, tvContent, tvByline).forEach { it.setTextColor(CustomizationConfig.collectionTextColor) }
        ivInfo.isGone = true
        vPlaceholder.isGone = true
        ibShare.setOnClickListener { Utility.getInstance().shareArticle(item, root.context) }
        // The position is read at tap time, so it stays correct after later inserts. It is -1
        // while the holder is being removed.
        ivThumb.setOnClickListener { listener(holder.absoluteAdapterPosition) }
    }

    class ImageHolder(val binding: ItemCollectionImageBinding) : RecyclerView.ViewHolder(binding.root)
}
