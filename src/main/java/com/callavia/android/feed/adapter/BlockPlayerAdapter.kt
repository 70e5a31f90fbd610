/*
 * Renders a block's assets as audio, video or banner rows, choosing the layout from each card's
 * asset type string. getItemViewType maps "audio" to 0, "video" to 1, "banner" to 2 and anything
 * else to -1. onCreateViewHolder and onBindViewHolder both treat every type other than 1 and 2 as
 * an audio row. Video rows hand the card to a VideoPlayerView whose click interceptor asks
 * MainActivity about its paywall. Audio rows load a thumbnail with Picasso and start playback
 * through MainViewModel. In both media rows the bookmark click listener toggles the state in
 * DbUtil and sets the new icon in place, without rebinding the row.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.databinding.ItemVideoCardBinding
import com.callavia.android.feed.model.Block
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayerView
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import java.util.Locale

/**
 * Every position indexes block.assets, and the size of that list is also the item count.
 */
class BlockPlayerAdapter(val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class AudioViewHolder(val binding: CardHeadlineWithPreviewBinding) :
        RecyclerView.ViewHolder(binding.root)

    class VideoViewHolder(val binding: ItemVideoCardBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return block.assets.size
    }

    /**
     * Matching is exact and case-sensitive. "Audio" or an empty type yields -1, and that value is
     * later rendered with the audio layout.
     */
    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        return when (card.assetType) {
            "audio" -> 0
            "video" -> 1
            "banner" -> 2
            else -> -1
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Types 0 and -1 both reach the else branch. The explicit return inside it gives the same
        // result as the when's own value.
        return when (viewType) {
            1 -> VideoViewHolder(
                ItemVideoCardBinding.inflate(
                    inflater,
                    parent, false
                )
            )
            2 -> BannerViewHolder(
                ItemBannerAdBinding.inflate(
                    inflater,
                    parent, false
                )
            )
            else -> return AudioViewHolder(
                CardHeadlineWithPreviewBinding.inflate(
                    inflater,
                    parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        val card = block.assets[position]
        // The switch uses holder.itemViewType, the type the holder was created with, so each cast
        // below matches the holder class built in onCreateViewHolder.
        when (holder.itemViewType) {
            1 -> {
                val binding = (holder as VideoViewHolder).binding
                holder.itemView.setBackgroundColor(CustomizationConfig.getBackgroundColor(block))
                binding.tvTitle.text = card.title
                binding.tvTitle.setTextColor(CustomizationConfig.getTextColor(block))
                // Visibility and text are set on every bind, so a recycled row never keeps the
                // source of a previous card.
                binding.tvSource.visibility = if (card.source.isEmpty()) View.GONE else View.VISIBLE
                binding.tvSource.text = card.source
                binding.tvSource.setTextColor(CustomizationConfig.getTextColor(block))
                // canProceed answers false exactly when MainActivity reports that a paywall should
                // be shown for this card. VideoPlayerView decides what to do with that answer.
                binding.videoView.setData(card, object : VideoPlayerView.ClickInterceptor {
                    override fun canProceed(): Boolean {
                        // The activity is looked up each time the interceptor is asked, not at
                        // bind time, and the cast requires a MainActivity host.
                        val activity = holder.itemView.activity() as MainActivity

                        return !activity.shouldShowPaywall(card)
                    }
                })
                CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
                binding.bShare.setOnClickListener {
                    Utility.getInstance().shareArticle(
                        card,
                        binding.root.context
                    )
                }
                binding.bShare.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
                binding.bBookmark.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
                binding.bBookmark.setImageResource(
                    if (DbUtil.isBookmarked(card.uuid)) {
                        R.drawable.bookmark_fill
                    } else {
                        R.drawable.bookmark
                    }
                )
                // After the toggle, the new state is read back from DbUtil and only this button's
                // image is updated.
                binding.bBookmark.setOnClickListener {
                    DbUtil.toggleBookmark(card)
                    binding.bBookmark.setImageResource(
                        if (DbUtil.isBookmarked(card.uuid)) {
                            R.drawable.bookmark_fill
                        } else {
                            R.drawable.bookmark
                        }
                    )
                }
            }
            2 -> {
                // Only the block's ad unit is bound, and it is shared by all banner rows in the
                // block.
                val bannerHolder = holder as BannerViewHolder
                bannerHolder.bindViewHolder(block.bannerAdUnit)
            }
            else -> {
                val binding = (holder as AudioViewHolder).binding
                holder.itemView.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.getBackgroundColor(block))
                binding.imageView.shapeAppearanceModel = CustomizationConfig.getThumbShapeAppearanceModel(block, binding.root.context)
                holder.itemView.setOnClickListener {
                    // The view model is fetched at click time from the activity behind the row's
                    // root view. ViewModelProvider returns that activity's existing MainViewModel,
                    // so each tap reaches the same instance.
                    val model: MainViewModel = ViewModelProvider(binding.root.activity() as MainActivity)
                        .get(MainViewModel::class.java)
                    // Playback receives the block's full audio card list plus the tapped card.
                    model.setAudioPlayer(block.audioPlayerCards, card)
                }
                binding.titleTextView.text = card.title
                binding.titleTextView.setTextColor(CustomizationConfig.getTextColor(block))
                // The flag's background and text are set even when it is hidden, so an empty flags
                // string still reaches getFlagColor.
                binding.flagTextView.visibility = if (card.flags.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                // Locale.ROOT makes the uppercase flag text independent of the device language.
                binding.flagTextView.text = card.flags.uppercase(Locale.ROOT)
                binding.sourceTextView.visibility = if (card.source.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                binding.sourceTextView.text = card.source
                binding.sourceTextView.setTextColor(CustomizationConfig.getTextColor(block))
                binding.dateTextView.text =
                    card.getTimeStamp(binding.root.context)
                binding.dateTextView.setTextColor(CustomizationConfig.getTextColor(block))
                // The play icon is forced visible, with the speaker image and the block's accent
                // colour, on every bind.
                binding.playIconImageView.visibility = View.VISIBLE
                binding.playIconImageView.setImageResource(R.drawable.ic_speaker)
                binding.playIconImageView.setBackgroundColor(CustomizationConfig.getAccentColor(block))
                // With an empty thumbnail no load is started; any pending load is cancelled and
                // the placeholder is shown instead.
                if (card.thumbnail.isNotEmpty()) {
                    Picasso.get()
                        .load(card.thumbnail)
                        .placeholder(R.drawable.audio_bg)
                        .into(binding.imageView)
                } else {
                    Picasso.get().cancelRequest(binding.imageView)
                    binding.imageView.setImageResource(R.drawable.audio_bg)
                }
                CustomizationConfig.setBadgeIfNeeded(binding.ivBadge, card)
                binding.shareButton.setOnClickListener {
                    Utility.getInstance().shareArticle(
                        card,
                        binding.root.context
                    )
                }
                binding.shareButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
                binding.saveButton.imageTintList = ColorStateList.valueOf(CustomizationConfig.getBlockSecondaryColor())
                binding.saveButton.setImageResource(
                    if (DbUtil.isBookmarked(card.uuid)) {
                        R.drawable.bookmark_fill
                    } else {
                        R.drawable.bookmark
                    }
                )
                // This follows the same pattern as the video row: toggle first, then re-read
                // DbUtil so the icon matches the stored state.
                binding.saveButton.setOnClickListener {
                    DbUtil.toggleBookmark(card)
                    binding.saveButton.setImageResource(
                        if (DbUtil.isBookmarked(card.uuid)) {
                            R.drawable.bookmark_fill
                        } else {
                            R.drawable.bookmark
                        }
                    )
                }
            }
        }
    }
}
