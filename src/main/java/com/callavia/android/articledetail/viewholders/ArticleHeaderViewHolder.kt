/*
 * Fills the header row of an article detail list with the title, byline, date, section flags and
 * an optional child cover, plus a list/grid switch button for image collections. bindViewHolder
 * reads the current article from the view model's live data, and colors from the view model and
 * CustomizationConfig. updateTextSize reapplies font sizes from Prefs each time the view model's
 * text size changes.
 */
package com.callavia.android.articledetail.viewholders

import android.content.res.ColorStateList
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetHeaderBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class ArticleHeaderViewHolder(val binding: ArticleAssetHeaderBinding)
    : RecyclerView.ViewHolder(binding.root),
    ArticleContentViewHolder {


    override fun bindViewHolder(contents: ArticleContents,
                                viewModel: ArticleDetailViewModel) {

        binding.apply {
            updateTextSize()
            tvTitle.setTextColor(viewModel.mainTextColor)
            tvByline.setTextColor(viewModel.mainTextColor)
            tvDate.setTextColor(viewModel.mainTextColor)
            tvSection.setTextColor(viewModel.mainTextColor)

            // The grid button appears only for image collections. A tap just flips the view
            // model's grid flag.
            if (viewModel.isImageCollection()) {
                ivGrid.apply {
                    visibility = View.VISIBLE
                    setColorFilter(CustomizationConfig.getCollectionGridButtonIconColor())
                    backgroundTintList = ColorStateList.valueOf(CustomizationConfig.getCollectionGridButtonBgColor())
                }

                ivGrid.setOnClickListener { viewModel.toggleShowingGrid() }
            } else ivGrid.visibility = View.GONE

            // If the article has not loaded yet, the row keeps only the colors and grid button set
            // above.
            viewModel.article.value?.let { article ->
                tvTitle.text = Html.fromHtml(article.title, Html.FROM_HTML_MODE_COMPACT)
                tvDate.text = Utility.getInstance().convertDate(article.startTime)
                tvByline.apply {
                    text = article.byline
                    visibility = if (article.byline.isNotEmpty()) View.VISIBLE
                    else View.GONE
                }
                tvSection.apply {
                    text = article.flagsString
                    visibility = if (CustomizationConfig.hideArticleAssetFlags()
                        || article.flagsString.isEmpty()) View.GONE
                    else View.VISIBLE
                }

                // Video and image articles give the child cover their own id. Any other article
                // gives its only child's id, but only when it has exactly one child and is not an
                // image collection.
                if (article.type == "video" ||
                    article.type == "image") {
                    childCover.apply {
                        visibility = View.VISIBLE
                        setData(viewModel, article.id)
                    }
                } else if (article.children.size == 1 && !article.isImageCollection) {
                    childCover.apply {
                        visibility = View.VISIBLE
                        setData(viewModel, article.children[0].id)
                    }
                }
            }

            // The hosting activity is the lifecycle owner, so sizes follow text size changes for
            // as long as that activity lives.
            viewModel.textSize.observe(root.activity()) {
                updateTextSize()
            }
        }

    }

    override fun updateTextSize() {
        binding.apply {
            // Base sizes (title 24, byline and date 16, section 14) go through Prefs.getFontValue,
            // with the unit taken from Prefs.getTypedValue.
            tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(24))
            tvByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16))
            tvDate.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(16))
            tvSection.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14))
            childCover.updateTextSize()
        }
    }

}
