/*
 * Shows one card's title, summary, source, date, share and bookmark controls in a bottom sheet
 * that takes 75% of the window height. create is the only path that sets the card and close
 * listener. onCreateView fills the views from that card. onStart sizes the sheet, opens it
 * expanded and stores the behavior that the close button later uses. onDismiss reports every
 * closing back to the caller.
 */
package com.callavia.android.videolist

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.callavia.android.R
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.DialogCardDetailsBinding
import com.callavia.android.feed.model.Card
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.Utility
import androidx.fragment.app.FragmentManager
import java.text.SimpleDateFormat
import java.util.Locale

class CardDetailsBottomDialog : BottomSheetDialogFragment() {
    private lateinit var card: Card
    private lateinit var behavior: BottomSheetBehavior<View>
    private lateinit var closeListener: () -> Unit

    companion object {
        /**
         * This is the only place card and closeListener are assigned; onCreateView reads card, so
         * a dialog built any other way fails on first access.
         */
        fun create(card: Card, manager: FragmentManager, listener: () -> Unit) {
            // Card and listener are set only here, not saved in arguments, so the instance is
            // retained across a rotation to keep them.
            val fragment = CardDetailsBottomDialog().apply {
                this.card = card
                closeListener = listener
                retainInstance = true
            }
            fragment.show(manager, "card")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DialogCardDetailsBinding.inflate(inflater, container, false)

        binding.tvTitle.text = card.title
        binding.tvDescription.text = card.summary

        // An empty source always hides the label, while a non-empty one may still be hidden by
        // CustomizationConfig.
        if (card.source.isEmpty())
            binding.tvSource.visibility = View.GONE
        else {
            binding.tvSource.text = card.source
            binding.tvSource.visibility = CustomizationConfig.getBlockSourceVisibility()
        }

        // The pattern gives an abbreviated month name in the device locale, a two-digit day and a
        // four-digit year.
        val format = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        binding.tvDate.text = format.format(card.date)

        binding.ivShare.setOnClickListener {
            Utility.getInstance().shareArticle(card, requireContext())
        }

        binding.ivBookmark.setImageResource(
            if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill
            else R.drawable.bookmark
        )
        // After toggling, the icon is chosen by reading the stored state again, so it matches what
        // DbUtil holds rather than assuming the flip succeeded.
        binding.ivBookmark.setOnClickListener {
            DbUtil.toggleBookmark(card)
            binding.ivBookmark.setImageResource(
                if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill
                else R.drawable.bookmark
            )
        }

        binding.ivClose.setOnClickListener {
            // Closing goes through the sheet's hidden state instead of a direct dismiss; behavior
            // is assigned in onStart, which runs before any click can arrive.
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener runs on every dismissal, including the close button, back press or outside
        // tap, and before the base class finishes dismissing.
        closeListener()
        super.onDismiss(dialog)
    }

    private fun getWindowHeight(): Int {
        val displayMetrics = DisplayMetrics()
        (context!! as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        // This is the full display height in pixels, the basis for the 75% sheet height.
        return displayMetrics.heightPixels
    }

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme;
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            val bottomSheet =
                it.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet.layoutParams.let { layoutParams ->
                layoutParams.height =
                    (getWindowHeight() * 75) / 100
                bottomSheet.layoutParams = layoutParams
            }

            behavior = BottomSheetBehavior.from(bottomSheet)
            // Without this the sheet would open at its collapsed peek height instead of the full
            // 75%.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED


            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    // Dragging snaps the sheet back to expanded
                    when (newState) {
                        // Because any drag is cancelled, a swipe down cannot close the sheet, so
                        // the close button or back press is left as the way out.
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }


                }


            })


        }
    }
}
