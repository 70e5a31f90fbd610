package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.RowContinueWatchingSliderBinding
import com.callavia.android.feed.model.Marker
import com.callavia.android.mediaplayer.DialogFullScreenVideo
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.utilities.activity

/**
 * Shows one row per Marker, in list order; the list is read by reference, so changing it needs a
 * matching notify call.
 */
class ContinueWatchingSliderCardAdapter(
    private val markers: List<Marker>
): RecyclerView.Adapter<ContinueWatchingSliderCardAdapter.ContinueWatchingSliderViewHolder>() {

    override fun getItemCount(): Int = markers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContinueWatchingSliderViewHolder {
        val binding = RowContinueWatchingSliderBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ContinueWatchingSliderViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ContinueWatchingSliderViewHolder,
        position: Int
    ) {
        val marker = markers[position]
        holder.itemView.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.blockBackgroundColor)
        holder.binding.ivThumbnail.shapeAppearanceModel = CustomizationConfig.getThumbShapeAppearanceModel(holder.itemView.context, false)
        holder.binding.ivPlay.setBackgroundColor(CustomizationConfig.getBlockAccentColor())
        // Holders are recycled, so both branches set visibility; otherwise a row with no provider
        // could keep an earlier row's label.
        if (marker.videoProvider.isEmpty()){
            holder.binding.tvSource.visibility = View.GONE
        } else {
            holder.binding.tvSource.visibility = View.VISIBLE
            holder.binding.tvSource.text = marker.videoProvider
            holder.binding.tvSource.setTextColor(CustomizationConfig.getBlockTextColor())
        }
        holder.binding.tvTitle.text = marker.assetTitle
        holder.binding.tvTitle.setTextColor(CustomizationConfig.getBlockTextColor())
        Picasso.get()
            .load(marker.previewUrl)
            .placeholder(R.drawable.default_image)
            .into(holder.binding.ivThumbnail)
        // max is set before progress because ProgressBar clamps progress to max. For example, a
        // recycled bar with max 100 given seconds 300 would show 100 unless duration 600 is
        // applied first.
        holder.binding.progressBar.max = marker.duration
        holder.binding.progressBar.progress = marker.seconds
        holder.itemView.setOnClickListener {
            // The trailing block releases the shared VideoPlayer when the dialog invokes it.
            DialogFullScreenVideo.newInstance(
                holder.itemView.activity().supportFragmentManager,
                marker
            ) {
                VideoPlayer.releasePlayer()
            }
        }
    }

    @Suppress("UseCompatLoadingForDrawables")
    class ContinueWatchingSliderViewHolder(val binding: RowContinueWatchingSliderBinding) : RecyclerView.ViewHolder(binding.root)
}
