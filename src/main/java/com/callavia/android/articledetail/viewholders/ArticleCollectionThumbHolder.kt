/*
 * Shows an embedded collection as a headline card that reuses the feed layout, keeping only the
 * title and the image. Picasso loads the image from resourceUrl, and a tap opens the asset as a
 * collection. The title size follows the reader's font setting during bind and on every textSize
 * change.
 */
package com.callavia.android.articledetail.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.activity

/**
 * An embedded collection shown as a card with its first image; a tap opens the collection. The
 * card's feed parts (flag, source, date, badge, play, share, save) stay hidden.
 */
class ArticleCollectionThumbHolder(val binding: CardHeadlineWithPreviewBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        binding.run {
            updateTextSize()
            listOf(flagTextView, sourceTextView, dateTextView, ivBadge, playIconImageView, shareButton, saveButton)
                .forEach { it.visibility = View.GONE }
            titleTextView.text = contents.title
            Picasso.get().load(contents.resourceUrl).into(imageView)
            root.setOnClickListener {
                // The type is always "collection" instead of being read from contents. As in the
                // asset box, the open is tagged "embedded".
                OpenAssetUtils.openAsset(root.context, contents.assetId, "collection", "embedded")
            }
        }
        viewModel.textSize.observe(binding.root.activity()) { updateTextSize() }
    }

    override fun updateTextSize() {
        binding.titleTextView.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16))
    }
}
