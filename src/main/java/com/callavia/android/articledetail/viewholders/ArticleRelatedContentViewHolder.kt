/*
 * Shows an article block listing related items. It styles the header from the customization config
 * and asks the view model for related content. When the result arrives it hides the whole block if
 * the list is empty, or attaches a nested adapter otherwise. That adapter draws each SearchItem
 * row with a title, a timestamp, an optional thumbnail, and share and bookmark buttons, and a tap
 * on the row opens the item. Font sizes come from Prefs and are applied again whenever the view
 * model's textSize LiveData emits.
 */
package com.callavia.android.articledetail.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetRelatedContentBinding
import com.callavia.android.databinding.ItemRelatedContentBinding
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.model.SearchItem
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class ArticleRelatedContentViewHolder(val binding: ArticleAssetRelatedContentBinding) :
  RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
  override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
    binding.run {
      // On the first bind no adapter is attached yet, so the notify call inside updateTextSize
      // does nothing and rows take their size in onBindViewHolder.
      updateTextSize()
      tvHeader.setTextColor(CustomizationConfig.getBlockTitleColor())
      vAccent.visibility = CustomizationConfig.getBlockAccentBarVisibility()
      vAccent.setBackgroundColor(CustomizationConfig.getBlockAccentColor())
      rvRelatedContent.layoutManager = LinearLayoutManager(root.context)
      viewModel.loadRelatedContent { relatedContents ->
        root.activity().runOnUiThread {
          root.visibility = if (relatedContents.isEmpty()) View.GONE else View.VISIBLE
          rvRelatedContent.adapter = RelatedContentAdapter(relatedContents, viewModel)
        }
      }
    }
    // The activity is the lifecycle owner, so the observer stays registered for the activity's
    // lifetime rather than this holder's.
    viewModel.textSize.observe(binding.root.activity()) {
      updateTextSize()
    }
  }

  override fun updateTextSize() {
    binding.run {
      tvHeader.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(18))
      // Rows read the font size each time they bind, so rebinding them all is how they follow a
      // size change.
      rvRelatedContent.adapter?.notifyDataSetChanged()
    }
  }

  private class RelatedContentViewHolder(val binding: ItemRelatedContentBinding) :
    RecyclerView.ViewHolder(binding.root)

  /**
   * Holds a fixed list; each load result replaces the whole adapter rather than updating this one.
   */
  private class RelatedContentAdapter(
    val items: List<SearchItem>,
    val viewModel: ArticleDetailViewModel
  ) : RecyclerView.Adapter<RelatedContentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedContentViewHolder {
      return RelatedContentViewHolder(
        ItemRelatedContentBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
      )
    }

    override fun onBindViewHolder(holder: RelatedContentViewHolder, position: Int) {
      val item = items[position]
      holder.binding.run {
        tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue())
        tvTitle.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
        tvDate.setTextColor(viewModel.mainTextColor)
        ibSave.setColorFilter(viewModel.mainTextColor)
        ibShare.setColorFilter(viewModel.mainTextColor)
        tvTitle.text = item.title
        tvDate.text = item.getTimeStamp(holder.binding.root.context)
        // Both branches set visibility because recycled holders keep whatever state an earlier
        // item left.
        if (item.preview_url.isNullOrEmpty()) {
          ivThumb.visibility = View.GONE
        } else {
          ivThumb.visibility = View.VISIBLE
          Picasso.get().load(item.preview_url).into(ivThumb)
        }
        ibShare.setOnClickListener {
          Utility.getInstance().shareArticle(item, root.context)
        }
        ibSave.setImageResource(
          if (DbUtil.isBookmarked(item.id)) {
            R.drawable.bookmark_fill
          } else {
            R.drawable.bookmark
          }
        )
        ibSave.setOnClickListener {
          // After toggling, the icon is chosen by reading the stored state back from DbUtil rather
          // than by flipping the current icon.
          DbUtil.toggleBookmark(item)
          ibSave.setImageResource(
            if (DbUtil.isBookmarked(item.id)) {
              R.drawable.bookmark_fill
            } else {
              R.drawable.bookmark
            }
          )
        }
        root.setOnClickListener {
          OpenAssetUtils.openAsset(root.context, item.id, item.type, "related_content")
        }
      }
    }

    override fun getItemCount(): Int {
      return items.size
    }
  }
}
