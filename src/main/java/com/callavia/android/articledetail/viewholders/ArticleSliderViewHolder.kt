/*
 * Shows an article-detail row whose pager pages through child articles, with the text of the
 * selected child shown beneath the pager. Each page's child view reports its loaded Article
 * through the adapter's listener. The holder caches every reported article in articles. Both that
 * listener and the page-change callback pick the cached article whose id matches the selected page
 * and pass it to setContent. Text sizes come from Prefs and are reapplied whenever the view
 * model's textSize changes.
 */
package com.callavia.android.articledetail.viewholders

import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.Article
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetSliderBinding
import com.callavia.android.databinding.ArticleItemChildBinding
import com.callavia.android.db.Prefs
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class ArticleSliderViewHolder(val binding: ArticleAssetSliderBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    /**
     * Taken from the view model article's hideDetails on each bind. When true, setContent drops
     * the bold title prefix and updateTextSize uses the shorter max height.
     */
    private var hideHeadlines = false
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Filled by the adapter listener and kept across page changes and binds. onPageSelected scans
     * it for the article whose id equals the selected child id.
     */
    private val articles: MutableList<Article> =  arrayListOf()

    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        hideHeadlines = viewModel.article.value?.hideDetails ?: false
        updateTextSize()
        with(binding) {
            tvTitle.text = contents.title
            tvTitle.setTextColor(viewModel.mainTextColor)
            tvTitle.isVisible = contents.assetType == "collection"
            tvContent.movementMethod = LinkMovementMethod()
            tvContent.setLinkTextColor(CustomizationConfig.articleLinkColor)
            tvContent.setTextColor(CustomizationConfig.articleTextColor)
            tvChildByline.setLinkTextColor(CustomizationConfig.articleLinkColor)
            // The listener caches each reported article and shows it at once only if it belongs to
            // the current page. Without this, a page selected before its article was reported
            // would stay empty until the next swipe.
            vpChildren.adapter =
                    ChildAdapter(contents.children, viewModel) {
                        articles.add(it)
                        // contents.children holds child ids in page order, so the pager position
                        // indexes it directly.
                        if (it.id == contents.children[binding.vpChildren.currentItem])
                            setContent(viewModel, it, contents.assetType == "article_children")
                    }

            // Each bind replaces the callback registered by the previous bind, so a reused holder
            // only reacts to page changes for its current contents.
            pageCallback?.let { vpChildren.unregisterOnPageChangeCallback(it) }
            val callback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Swiping stops any audio notification and video player before the newly
                    // selected child's text is shown.
                    AudioNotification.dismissNotification(binding.root.context)
                    VideoPlayer.releasePlayer()
                    // If several cached articles share the selected id, each is passed to
                    // setContent in turn and the last one stays displayed.
                    articles.forEach { article ->
                        if (article.id == contents.children[position])
                            setContent(viewModel, article, contents.assetType == "article_children")
                    }
                }
            }
            pageCallback = callback
            vpChildren.registerOnPageChangeCallback(callback)
            // Keeps up to four pages on each side bound, so their child views can load and report
            // articles before the user reaches them.
            vpChildren.offscreenPageLimit = 4
            indicator.attachToPager(vpChildren)
            viewModel.textSize
                    .observe(binding.root.activity()) {
                        updateTextSize()
                    }
        }
    }

    /**
     * isTop is true for the "article_children" asset type and shows contentAsHtml alone; otherwise
     * the content gets a big bold title prefix. The text is hidden when details are hidden or the
     * child type is "html". Scrolling to 0,0 makes new text start at the top.
     */
    private fun setContent(viewModel: ArticleDetailViewModel, article: Article,
                   isTop: Boolean) {
        if (viewModel.article.value?.hideDetails == true || article.type == "html") binding.tvContent.isGone = true
        else {
            binding.tvContent.isVisible = true
            binding.tvContent.text =
                    if (hideHeadlines || isTop)
                        article.contentAsHtml
                    else Html.fromHtml("<big><b>${article.title}</b></big><br><br>${article.contentAsString}", Html.FROM_HTML_MODE_LEGACY)
            binding.tvChildByline.text = Utility.removeNewLineFromString(article.byline)
            updateTextSize()
            binding.tvContent.scrollTo(0, 0)
        }
    }

    /**
     * Base sizes 18/14/10 are scaled through Prefs.getFontValue. The content max height is about
     * seven content-font lines, or 6.5 with headlines hidden. For example, if getFontValue(14)
     * returns 14, that is dpToPx(98) or dpToPx(91).
     */
    override fun updateTextSize() {
        with(binding) {
            tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18))
            tvContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14))
            tvChildByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(10))
            tvContent.maxHeight = Utility.dpToPx(if (hideHeadlines) 6.5f * Prefs.getFontValue(14) else 7f * Prefs.getFontValue(14), root.context)
        }
    }

    /**
     * Creates one page per child id. Each page's childView gets the view model, its id and the
     * listener, through which it reports its loaded Article.
     */
    private class ChildAdapter(val items: List<String>, val viewModel: ArticleDetailViewModel,
                               val listener: (Article) -> Unit) :
            RecyclerView.Adapter<ChildHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildHolder {
            return ChildHolder(ArticleItemChildBinding.inflate(LayoutInflater.from(parent.context), parent,
                    false))
        }

        override fun getItemCount() = items.size
        override fun onBindViewHolder(holder: ChildHolder, position: Int) {
            holder.binding.childView.setData(viewModel, items[position], listener)
        }

    }

    private class ChildHolder(val binding: ArticleItemChildBinding) : RecyclerView.ViewHolder(binding.root)
}
