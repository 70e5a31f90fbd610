/*
 * Opens on a uuid extra, asks the view model to load that asset, and renders the election stats it
 * publishes. Loading state, errors and stats each arrive through their own LiveData observer, all
 * registered in onCreate before loadItem is called. showStats picks one of three layouts from the
 * asset type and the preview orientation, fills it, and loads the preview image into the matching
 * view.
 */
package com.callavia.android.electiondetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import com.squareup.picasso.Picasso
import com.callavia.android.base.BaseActivity
import com.callavia.android.databinding.ElectionDetailActivityBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows one election asset (candidate, issue or race) by uuid: a candidate with a round photo, any
 * other asset with its preview laid out by the preview's orientation, then the description.
 */
@AndroidEntryPoint
class ElectionDetailActivity : BaseActivity() {

    private val viewModel: ElectionDetailViewModel by viewModels()
    private lateinit var binding: ElectionDetailActivityBinding

    companion object {
        const val UUID = "uuid"

        /**
         * Starts the screen from any context; the uuid travels as the UUID extra that onCreate
         * reads back.
         */
        fun openElectionDetails(context: Context, uuid: String) {
            context.startActivity(Intent(context, ElectionDetailActivity::class.java).putExtra(UUID, uuid))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ElectionDetailActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel.isLoading.observe(this) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        viewModel.errorMessage.observe(this) { errorMessage ->
            errorMessage?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                // LiveData replays its latest value to each new observer, such as after a
                // rotation, so the message is handed back to the view model once it has been
                // toasted.
                viewModel.consumeError()
            }
        }
        viewModel.electionStats.observe(this) { showStats(it) }

        // A missing extra is passed on as an empty id instead of null.
        viewModel.loadItem(intent.getStringExtra(UUID).orEmpty())
    }

    private fun showStats(stats: ElectionStats) {
        title = stats.title
        val isCandidate = stats.type == "candidate"
        // Exactly one container is visible: a candidate always gets clCandidate, and any other
        // type gets clVertical when its preview is vertical (an issue with a vertical preview,
        // say) or clHorizontal otherwise.
        binding.clCandidate.visibility = if (isCandidate) View.VISIBLE else View.GONE
        binding.clVertical.visibility = if (!isCandidate && stats.isVerticalPreview) View.VISIBLE else View.GONE
        binding.clHorizontal.visibility = if (!isCandidate && !stats.isVerticalPreview) View.VISIBLE else View.GONE
        // All three titles are set, so whichever container is visible shows the title.
        binding.tvCandidateName.text = stats.title
        binding.tvVerticalTitle.text = stats.title
        binding.tvHorizontalTitle.text = stats.title
        binding.tvDescription.text = stats.description
        // The image view is chosen by the same rule that picked the visible container.
        val image: ImageView = when {
            isCandidate -> binding.ivCandidate
            stats.isVerticalPreview -> binding.ivVertical
            else -> binding.ivHorizontal
        }
        // Picasso rejects an empty path, so an asset without a preview keeps an empty image.
        if (stats.previewUrl.isNotEmpty()) {
            Picasso.get().load(stats.previewUrl).into(image)
        }
    }
}
