/*
 * Keeps no state of its own: each bind passes the view model and the block's assetId to the child
 * view, and updateTextSize forwards size changes to that same view.
 */
package com.callavia.android.articledetail.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.databinding.ArticleAssetChildBinding

/**
 * An embedded audio or video asset, loaded and played by ArticleChildView.
 */
class ArticleChildViewHolder(val binding: ArticleAssetChildBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        binding.childView.setData(viewModel, contents.assetId)
    }

    override fun updateTextSize() {
        binding.childView.updateTextSize()
    }
}
