/*
 * Renders an article body as a RecyclerView list in which each ArticleContents entry picks its row
 * layout from its assetType string. getItemViewType turns that string into an integer through
 * viewTypeMap. onCreateViewHolder turns the integer back into a name and inflates the matching
 * binding and holder. onBindViewHolder then gives the entry and the shared ArticleDetailViewModel
 * to that holder. Several names share one holder class, and names with no layout of their own fall
 * back to the text layout.
 */
package com.callavia.android.articledetail.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.articledetail.viewholders.ArticleAssetBoxHolder
import com.callavia.android.articledetail.viewholders.ArticleAuthorsViewHolder
import com.callavia.android.articledetail.viewholders.ArticleChildViewHolder
import com.callavia.android.articledetail.viewholders.ArticleCollectionThumbHolder
import com.callavia.android.articledetail.viewholders.ArticleContentViewHolder
import com.callavia.android.articledetail.viewholders.ArticleHeaderViewHolder
import com.callavia.android.articledetail.viewholders.ArticleImageCollectionHolder
import com.callavia.android.articledetail.viewholders.ArticleImageViewHolder
import com.callavia.android.articledetail.viewholders.ArticleNotificationsViewHolder
import com.callavia.android.articledetail.viewholders.ArticleRelatedContentViewHolder
import com.callavia.android.articledetail.viewholders.ArticleRelatedViewHolder
import com.callavia.android.articledetail.viewholders.ArticleSliderViewHolder
import com.callavia.android.articledetail.viewholders.ArticleTextViewHolder
import com.callavia.android.articledetail.viewholders.ArticleWebViewHolder
import com.callavia.android.config.MonetizationConfig
import com.callavia.android.databinding.ArticleAssetAuthorsBinding
import com.callavia.android.databinding.ArticleAssetBoxBinding
import com.callavia.android.databinding.ArticleAssetChildBinding
import com.callavia.android.databinding.ArticleAssetHeaderBinding
import com.callavia.android.databinding.ArticleAssetImageBinding
import com.callavia.android.databinding.ArticleAssetImageCollectionBinding
import com.callavia.android.databinding.ArticleAssetNotificationPromptsBinding
import com.callavia.android.databinding.ArticleAssetRelatedBinding
import com.callavia.android.databinding.ArticleAssetRelatedContentBinding
import com.callavia.android.databinding.ArticleAssetSliderBinding
import com.callavia.android.databinding.ArticleAssetTextBinding
import com.callavia.android.databinding.ArticleAssetWebviewBinding
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder

class ArticleDetailAdapter(private val contentList: List<ArticleContents>,
                           private val viewModel: ArticleDetailViewModel): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Keys must equal assetType values exactly, case included, so "ads" would not match "Ads". The
     * values must stay unique because onCreateViewHolder inverts this map, and with a duplicate
     * value the later key would win there.
     */
    private val viewTypeMap = mapOf(
        "Ads"               to 0,
        "article_header"    to 1,
        "text"              to 2,
        "html"              to 3,
        "para"              to 4,
        "image"             to 5,
        "related_content"   to 6,
        "html_table"        to 7,
        "html_id"           to 8,
        "footer"            to 9,
        "twitter"           to 10,
        "related"           to 11,
        "relcontent"        to 12,
        "article"           to 13,
        "poll"              to 14,
        "table"             to 15,
        "link"              to 16,
        "pdf"               to 17,
        "youtube"           to 18,
        "collection_summary" to 19,
        "list"              to 20,
        "video"             to 21,
        "audio"             to 22,
        "collection"        to 23,
        "article_children"  to 24,
        "collection_summary_thumb"  to 25,
        "authors"           to 26,
        "notification_prompt"   to 27,
        "image_collection"  to 28
    )


    /**
     * The inverted map is rebuilt on every call. An id that is not in the map looks up null, which
     * lands in the else branch. The names "html", "para" and "list" have ids but no branch of
     * their own, so id 20 maps back to "list" and gets an ArticleTextViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        // Reverse lookup: view type id back to its asset type name
        return when(viewTypeMap.map{(k,v)->v to k}.toMap()[viewType]){
            "text" ->{
                ArticleTextViewHolder(ArticleAssetTextBinding.inflate(layoutInflater, parent, false))
            }
            "image" ->{
                ArticleImageViewHolder(ArticleAssetImageBinding.inflate(layoutInflater, parent, false))
            }
            "related_content" ->{
                ArticleRelatedContentViewHolder(ArticleAssetRelatedContentBinding.inflate(layoutInflater, parent, false))
            }
            "footer", "twitter", "html_table", "html_id" ->{
                ArticleWebViewHolder(ArticleAssetWebviewBinding.inflate(layoutInflater, parent, false))
            }
            "article", "poll", "table", "link", "pdf", "youtube", "collection_summary" ->{
                ArticleAssetBoxHolder(ArticleAssetBoxBinding.inflate(layoutInflater, parent, false))
            }
            "audio", "video"  ->{
                ArticleChildViewHolder(ArticleAssetChildBinding.inflate(layoutInflater, parent, false))
            }
            "related", "relcontent"  ->{
                ArticleRelatedViewHolder(ArticleAssetRelatedBinding.inflate(layoutInflater, parent, false))
            }
            "article_header" ->{
                ArticleHeaderViewHolder(ArticleAssetHeaderBinding.inflate(layoutInflater, parent, false))
            }
            "Ads" -> {
                BannerViewHolder(ItemBannerAdBinding.inflate(layoutInflater, parent, false))
            }
            "collection", "article_children"  ->{
                ArticleSliderViewHolder(ArticleAssetSliderBinding.inflate(layoutInflater, parent, false))
            }
            "collection_summary_thumb"  ->{
                ArticleCollectionThumbHolder(CardHeadlineWithPreviewBinding.inflate(layoutInflater, parent, false))
            }
            "authors" -> {
                ArticleAuthorsViewHolder(ArticleAssetAuthorsBinding.inflate(layoutInflater, parent, false))
            }
            "notification_prompt" -> {
                ArticleNotificationsViewHolder(ArticleAssetNotificationPromptsBinding.inflate(layoutInflater, parent, false))
            }
            "image_collection" -> {
                ArticleImageCollectionHolder(ArticleAssetImageCollectionBinding.inflate(layoutInflater, parent, false))
            }
            else ->{
                ArticleTextViewHolder(ArticleAssetTextBinding.inflate(layoutInflater, parent, false))
            }

        }

    }

    /**
     * An assetType not in the map returns 2, the id of "text", so an unknown type such as
     * "gallery" renders as a text row.
     */
    override fun getItemViewType(position: Int): Int {
        return viewTypeMap[contentList[position].assetType] ?: 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The entry is read at the holder's absolute adapter position rather than at the position
        // parameter.
        val contents = contentList[holder.absoluteAdapterPosition]

        // Ad rows ignore the entry and bind the ad unit from MonetizationConfig. Every other
        // holder is cast to ArticleContentViewHolder, so a holder class that is not one would
        // throw ClassCastException here.
        if(holder.itemViewType == 0) {
            (holder as BannerViewHolder).bindViewHolder(MonetizationConfig.articleAdUnit)
        } else {
            (holder as ArticleContentViewHolder).bindViewHolder(contents, viewModel)
        }
    }

    override fun getItemCount(): Int {
        // An empty list gives 0, the same value as its size.
        return if(contentList.isNotEmpty()) contentList.size else 0
    }
}
