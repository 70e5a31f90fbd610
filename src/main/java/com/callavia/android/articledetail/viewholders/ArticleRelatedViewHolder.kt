/*
 * Shows an embedded article block with a title and an HTML body. It takes its colors from
 * CustomizationConfig, parses the body with Html.fromHtml in compact mode, and reads font sizes
 * from Prefs. Sizes are applied again whenever the view model's textSize LiveData emits, with the
 * hosting activity as lifecycle owner.
 */
package com.callavia.android.articledetail.viewholders

import android.text.Html
import android.text.method.LinkMovementMethod
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetRelatedBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.activity

class ArticleRelatedViewHolder(val binding: ArticleAssetRelatedBinding) :
  RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
  override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
    binding.run {
      updateTextSize()
      tvTitle.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
      root.setBackgroundColor(CustomizationConfig.articleEmbeddedBgColor)
      tvContent.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
      tvContent.setLinkTextColor(CustomizationConfig.articleLinkColor)
      // Without LinkMovementMethod, links in the parsed body would show in the link color but
      // would not respond to taps.
      tvContent.movementMethod = LinkMovementMethod.getInstance()
      tvContent.text = Html.fromHtml(
        contents.content,
        Html.FROM_HTML_MODE_COMPACT
      )
      tvTitle.text = contents.title
    }
    viewModel.textSize.observe(binding.root.activity()) {
      updateTextSize()
    }
  }

  override fun updateTextSize() {
    binding.run {
      tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18))
      tvContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue())
    }
  }
}
