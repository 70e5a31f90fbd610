/*
 * Renders related links as text rows in the block's text colour, and a tap opens the item's url
 * through ExternalWebViewActivity. Each title gets a bullet drawn by a span on its first
 * character. The BulletSpan constructor is picked by platform version.
 */
package com.callavia.android.feed.adapter

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ItemRelatedExtendedDetailsBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.model.RelatedContent

/**
 * contentList gives both the row count and the item bound at each position; block supplies only
 * the colour.
 */
class RelatedContentAdapter(private val contentList: List<RelatedContent>, val block: Block) : RecyclerView.Adapter<RelatedContentAdapter.RelatedContentViewHolder>() {
    class RelatedContentViewHolder(val binding: ItemRelatedExtendedDetailsBinding): RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedContentViewHolder {
        val binding = ItemRelatedExtendedDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RelatedContentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RelatedContentViewHolder, position: Int) {
        val content = contentList[position]
        // Wrapping the title lets a span be attached without changing the characters shown.
        val builder = SpannableStringBuilder(content.title)
        holder.binding.tvRelated.setTextColor(CustomizationConfig.getTextColor(block))
        if (builder.isEmpty()) {
            // An empty title has no first character to carry the bullet.
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The span covers only the first character; empty titles are handled above
            // because index 1 would be past the end.
            builder.setSpan(BulletSpan(20, CustomizationConfig.getTextColor(block), 10), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // Before API 28 BulletSpan takes no radius, so only the 20-pixel gap and the colour
            // are set and the default radius applies.
            builder.setSpan(BulletSpan(20, CustomizationConfig.getTextColor(block)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        holder.binding.tvRelated.text = builder
        // content is captured per bind, so a recycled row opens the url of the item it currently
        // shows.
        holder.itemView.setOnClickListener {
            ExternalWebViewActivity.create(holder.itemView.context, content.url)
        }
    }

    override fun getItemCount(): Int {
        return contentList.size
    }
}
