/*
 * Binds one embedded image asset of an article into a list row, coloring its text and background
 * from CustomizationConfig, loading the image with Picasso and rendering the HTML caption. It then
 * asks the view model for the child article by asset id and, on the UI thread, fills the byline
 * and attaches a tap that opens the image dialog. updateTextSize runs at bind time and again on
 * every emission of the view model's textSize.
 */
package com.callavia.android.articledetail.viewholders

import android.text.Html
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.elements.ImageCollectionDialog
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.base.BaseActivity
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetImageBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class ArticleImageViewHolder(val binding: ArticleAssetImageBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {

    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        binding.apply {
            updateTextSize()

            tvByline.setTextColor(CustomizationConfig.articleEmbeddedTextColor)

            itemView.setBackgroundColor(CustomizationConfig.articleEmbeddedBgColor)

            tvContent.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
            tvContent.setLinkTextColor(CustomizationConfig.articleEmbeddedTextColor)

            // An empty URL skips the load and clears the image a recycled holder showed before.
            if (contents.resourceUrl.isNotEmpty()) {
                Picasso.get().load(contents.resourceUrl).into(binding.ivImage)
            } else {
                Picasso.get().cancelRequest(binding.ivImage)
                binding.ivImage.setImageDrawable(null)
            }

            tvContent.isVisible = contents.content.isNotEmpty()

            tvByline.isVisible = contents.content.isNotEmpty()
            // Clearing the text stops a recycled holder from showing an old byline before the
            // child article arrives.
            tvByline.text = ""

            tvContent.text = Html.fromHtml(contents.content,
                Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);

            // Take the byline from the loaded child article and open the image viewer on tap
            viewModel.loadChildArticle(contents.assetId) { article ->
                binding.root.activity().runOnUiThread {
                    // With an empty byline the view keeps the state set above: visible but blank
                    // whenever a caption exists.
                    if (article.byline.isNotEmpty()) {
                        contents.byline = article.byline
                        binding.tvByline.isVisible = true
                        binding.tvByline.text = Utility.removeNewLineFromString(contents.byline)
                    }

                    // The tap is only wired once the article has loaded, so the dialog gets the
                    // loaded article.
                    itemView.setOnClickListener {
                        // The row's context must be a BaseActivity, or this cast throws
                        // ClassCastException.
                        ImageCollectionDialog.showSingleImage((binding.root.context as BaseActivity).supportFragmentManager, article)
                    }
                }
            }

            // The observer lives as long as the activity, and each bind call registers one more.
            viewModel.textSize.observe(binding.root.activity()) { updateTextSize() }
        }
    }

    override fun updateTextSize() {
        // Prefs turns base values 12 for the caption and 10 for the byline into sizes in the unit
        // from getTypedValue.
        binding.tvContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(12))
        binding.tvByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(10))
    }
}
