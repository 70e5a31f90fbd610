/*
 * Binds one embedded-asset row of the article detail list. It applies the customization colors and
 * the reader's font sizes, fills the title and the HTML body, and opens the asset through
 * OpenAssetUtils on tap. The sizes are applied once during bind and again each time the view
 * model's textSize LiveData emits, for as long as the hosting activity lives.
 */
package com.callavia.android.articledetail.viewholders

import android.text.Html
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetBoxBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.activity

/**
 * A boxed embedded asset (article, poll, table, link, pdf, YouTube, collection summary): its
 * title and text, opening the asset on tap.
 */
class ArticleAssetBoxHolder(val binding: ArticleAssetBoxBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        binding.run {
            updateTextSize()
            root.setBackgroundColor(CustomizationConfig.articleEmbeddedBgColor)
            tvTitle.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
            tvContent.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
            // An empty title hides the title view so the body starts at the top, but the text is
            // still set.
            tvTitle.isVisible = contents.title.isNotEmpty()
            tvTitle.text = contents.title
            tvContent.text = Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT)
            root.setOnClickListener {
                // A tap on a box without an asset id does nothing; the asset type is passed on as
                // it came in.
                if (contents.assetId.isNotEmpty())
                    OpenAssetUtils.openAsset(root.context, contents.assetId, contents.assetType, "embedded")
            }
        }
        // The activity is the lifecycle owner, so the callback follows the activity's lifecycle
        // rather than this row's.
        viewModel.textSize.observe(binding.root.activity()) { updateTextSize() }
    }

    override fun updateTextSize() {
        // The title asks Prefs for a size based on 18 and the body for its default, both in the
        // unit getTypedValue returns.
        binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18))
        binding.tvContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue())
    }
}
