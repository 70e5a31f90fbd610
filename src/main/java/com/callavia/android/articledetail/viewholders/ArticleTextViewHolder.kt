/*
 * Shows a text row as either its title or its HTML body, never both. The body is parsed in compact
 * HTML mode, uses the byline when content is empty, and gets clickable links. Sizes come from
 * Prefs and are reapplied when the view model's textSize changes.
 */
package com.callavia.android.articledetail.viewholders

import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetTextBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.activity

class ArticleTextViewHolder(val binding: ArticleAssetTextBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        with(binding) {
            updateTextSize()
            tvTitle.setTextColor(viewModel.mainTextColor)
            tvContent.setLinkTextColor(CustomizationConfig.articleLinkColor)
            tvContent.setTextColor(viewModel.mainTextColor)
            // Exactly one view is visible: with a non-empty title only tvTitle shows, and
            // tvContent still receives text but stays hidden.
            tvTitle.isVisible = contents.title.isNotEmpty()
            tvContent.isVisible = contents.title.isEmpty()
            tvTitle.text = contents.title
            // With empty content the byline is parsed instead, so a byline-only row still shows
            // text.
            tvContent.text = Html.fromHtml(if (contents.content.isEmpty()) contents.byline else contents.content, Html.FROM_HTML_MODE_COMPACT)
            tvContent.setLinksClickable(true)
            // LinkMovementMethod is what makes taps on the parsed link spans open them.
            tvContent.movementMethod = LinkMovementMethod()
            viewModel.textSize
                    .observe(binding.root.activity()) {
                        updateTextSize()
                    }
        }
    }

    override fun updateTextSize() {
        with(binding) {
            tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18))
            // The title uses base size 18, while the content uses getFontValue's default base
            // size.
            tvContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue())
        }
    }

}
