package com.callavia.android.articledetail.viewholders

import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents

/**
 * A view holder of one block of the article page; ArticleDetailAdapter binds every block but the
 * ads through it.
 */
interface ArticleContentViewHolder {
    /**
     * Called on every bind, including binds of recycled holders.
     */
    fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel)

    /**
     * Reapplies the font size from Prefs to this block's texts.
     */
    fun updateTextSize()
}
