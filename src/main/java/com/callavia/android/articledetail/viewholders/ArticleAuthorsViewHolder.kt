/*
 * Fills the authors row of the article detail list. It puts a vertical AuthorAdapter over the
 * authors of the article the view model holds at bind time. When the text size changes, it redraws
 * the rows.
 */
package com.callavia.android.articledetail.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.adapters.AuthorAdapter
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.databinding.ArticleAssetAuthorsBinding
import com.callavia.android.utilities.activity

/**
 * The article's authors, each with a follow toggle and a link to the author page.
 */
class ArticleAuthorsViewHolder(val binding: ArticleAssetAuthorsBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        binding.rvAuthors.layoutManager = LinearLayoutManager(binding.root.context)
        // A null article, or one not yet loaded, gives an empty list instead of failing. The list
        // is read once per bind, so authors that arrive later show only after a rebind.
        binding.rvAuthors.adapter = AuthorAdapter(viewModel.article.value?.authors ?: emptyList())
        viewModel.textSize.observe(binding.root.activity()) { updateTextSize() }
    }

    /** The rows read the font size on bind. */
    override fun updateTextSize() {
        binding.rvAuthors.adapter?.notifyDataSetChanged()
    }
}
