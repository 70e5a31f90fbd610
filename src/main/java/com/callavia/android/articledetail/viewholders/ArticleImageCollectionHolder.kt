/*
 * Shows an image collection's children in one RecyclerView, which switches between a single-column
 * list and a three-column grid. The view model's children live data feeds both adapters and the
 * items list. isShowingGrid decides which adapter and layout manager are attached. Tapping an
 * image in either view opens ImageCollectionDialog at that index of items. The load-more button
 * and the end of bindViewHolder both ask the view model for more collection data.
 */
package com.callavia.android.articledetail.viewholders

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.adapters.ImageCollectionAdapter
import com.callavia.android.articledetail.adapters.ImageCollectionGridAdapter
import com.callavia.android.articledetail.elements.ImageCollectionDialog
import com.callavia.android.articledetail.model.Article
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetImageCollectionBinding
import com.callavia.android.utilities.activity
import androidx.recyclerview.widget.RecyclerView

class ArticleImageCollectionHolder(val binding: ArticleAssetImageCollectionBinding)
    : RecyclerView.ViewHolder(binding.root),
    ArticleContentViewHolder {

    /**
     * Rebuilt on each bind, and attached whenever the grid is off.
     */
    var adapter: ImageCollectionAdapter? = null
    /**
     * Created only the first time the grid is shown, so until then it is null and the children
     * observer skips it.
     */
    var gridAdapter: ImageCollectionGridAdapter? = null
    /**
     * Mirrors the latest children list. The tap index from either adapter is used as a position in
     * this list.
     */
    val items = mutableListOf<Article>()
    /**
     * Holds the dialog from the most recent tap and is overwritten on each new tap.
     */
    var collectionDialog: ImageCollectionDialog? = null

    override fun bindViewHolder(contents: ArticleContents,
                                viewModel: ArticleDetailViewModel) {

        binding.apply {
            CustomizationConfig.setSelectedColors(bLoadMore)
            bLoadMore.setOnClickListener { viewModel.loadCollectionData() }
            adapter = ImageCollectionAdapter { index ->
                collectionDialog = ImageCollectionDialog
                    .showFromCollection(root.activity().supportFragmentManager,
                        items, index, viewModel)
            }

            rvImageCollection.apply {
                layoutManager = LinearLayoutManager(root.context)
                adapter = this@ArticleImageCollectionHolder.adapter
                // Keeps up to 100 off-screen rows bound, so scrolling back does not rebind them.
                setItemViewCacheSize(100)
            }

            viewModel.children.observe(root.activity()) { newList ->
                bLoadMore.visibility = if (viewModel.hasMoreChildren) View.VISIBLE
                                        else View.GONE
                // The list adapter appends the children it does not hold yet, while the grid
                // adapter replaces its list.
                adapter?.addItems(newList)
                gridAdapter?.setItems(newList)
                // Refilled in place, so the click lambdas keep reading the newest children through
                // the same reference.
                items.clear(); items.addAll(newList)
            }

            viewModel.isShowingGrid.observe(root.activity()) { isShowing ->
                if (isShowing) {
                    if (gridAdapter == null) {
                        gridAdapter = ImageCollectionGridAdapter { index ->
                            collectionDialog = ImageCollectionDialog
                                .showFromCollection(root.activity().supportFragmentManager,
                                    items, index, viewModel)

                        }
                        // The new grid adapter missed earlier children updates, so it is seeded
                        // with the list gathered so far.
                        gridAdapter?.setItems(items)
                    }
                    // Each switch creates a fresh layout manager. The list adapter itself is kept,
                    // so switching back from the grid shows the items it already holds.
                    rvImageCollection.layoutManager = GridLayoutManager(root.context, 3)
                    rvImageCollection.adapter = gridAdapter
                } else {
                    rvImageCollection.layoutManager = LinearLayoutManager(root.context)
                    rvImageCollection.adapter = adapter
                }
            }

            // Requests the first batch once both observers are in place. Later batches come from
            // the load-more button.
            viewModel.loadCollectionData()
        }

    }

    /**
     * Collection rows do not react to text size changes.
     */
    override fun updateTextSize() {}
}
