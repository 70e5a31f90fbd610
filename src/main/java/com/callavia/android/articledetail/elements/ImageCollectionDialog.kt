/*
 * Shows one article image, or a swipeable collection of them, full screen, with banner ad pages
 * mixed in and caption, counter, share, bookmark and font controls. A companion factory fills the
 * fields and shows the dialog. onViewCreated then hands the content list to GalleryAdapter, which,
 * unless ads are off, inserts an ad after every collectionAdInterval articles and submits the
 * result to an AsyncListDiffer. Each page change runs selectImage, which maps the pager position
 * back to a content index through getPositionsExcludingAds and updates the overlay controls. Near
 * the end of a partly loaded collection the view model is asked for more, and its children
 * LiveData replaces items and resubmits them.
 */
package com.callavia.android.articledetail.elements

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannedString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdListener
import com.callavia.android.R
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.Article
import com.callavia.android.articledetail.viewholders.BannerFullScreenViewHolder
import com.callavia.android.config.MonetizationConfig
import com.callavia.android.databinding.DialogImageCollectionBinding
import com.callavia.android.databinding.ItemBannerFullscreenAdBinding
import com.callavia.android.databinding.ItemCollectionGalleryBinding
import com.callavia.android.db.Prefs
import com.callavia.android.sections.DbUtil
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import com.squareup.picasso.Picasso
import java.util.Locale

class ImageCollectionDialog : DialogFragment(R.layout.dialog_image_collection) {

    /**
     * Content articles only, without ad slots; replaced as a whole whenever the view model's
     * children change.
     */
    private val items = mutableListOf<Article>()
    /**
     * Pager position to open on; it counts ad slots, since it is set as the pager's current item
     * and run through getPositionsExcludingAds.
     */
    private var startPosition = 0
    private var isImageCollection = false
    /**
     * Index into items of the page on screen, or -1 while an ad slot is selected.
     */
    private var currentPosition = 0
    /**
     * Number of images the collection holds in all, which may be more than are loaded in items;
     * drives the n/total counter and the paging check.
     */
    private var total = 0
    /**
     * Null for single images, which leaves out paging and the children observer.
     */
    private var viewModel: ArticleDetailViewModel? = null

    companion object {
        fun showFromCollection(
            manager: FragmentManager,
            items: List<Article>,
            position: Int,
            viewModel: ArticleDetailViewModel
        ): ImageCollectionDialog {
            val dialog = ImageCollectionDialog()
            dialog.items.addAll(items)
            dialog.startPosition = position
            // The count comes from the parent article's children, so it can exceed the list passed
            // in; it is 0 if the article or its children are not loaded yet.
            dialog.total = viewModel.article.value?.children?.size ?: 0
            dialog.isImageCollection = true
            dialog.viewModel = viewModel
            // Items and view model live only in fields, so the instance is kept across a rotation.
            dialog.retainInstance = true
            dialog.show(manager, "dialog")
            return dialog
        }

        fun showSingleImage(manager: FragmentManager, item: Article): ImageCollectionDialog {
            val dialog = ImageCollectionDialog()
            dialog.items.add(item)
            dialog.startPosition = 0
            dialog.total = 1
            dialog.isImageCollection = false
            dialog.retainInstance = true
            dialog.show(manager, "dialog")
            return dialog
        }
    }

    private lateinit var binding: DialogImageCollectionBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = DialogImageCollectionBinding.bind(view)

        val adapter = GalleryAdapter()
        adapter.addItems(items)
        binding.vpImages.adapter = adapter
        // AsyncListDiffer applies a first list synchronously, so the pager already has its pages
        // when the start item is set.
        binding.vpImages.currentItem = startPosition
        // The page callback is registered after this, so the first page's controls are set up by
        // this explicit call.
        if (items.size > 0) {
            selectImage(startPosition)
        }

        binding.vpImages.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectImage(position)

                // Fetch more once the selected image is among the last two loaded. With 10 items
                // loaded and total 25, indices 8 and 9 trigger it. currentPosition was just set by
                // selectImage and is -1 on an ad slot.
                if (isImageCollection && total > items.size && currentPosition > (items.size - 3)) {
                    viewModel?.loadCollectionData()
                    binding.progressBar.visibility = View.VISIBLE
                }
            }
        })

        binding.tvCaption.movementMethod = ScrollingMovementMethod()
        // LinkMovementMethod extends ScrollingMovementMethod, so this second assignment keeps the
        // caption scrollable while making its links clickable.
        binding.tvCaption.movementMethod = LinkMovementMethod()

        binding.ivClose.setOnClickListener {
            this.dismiss()
        }

        binding.tvTextSize.setOnClickListener {
            // Each tap steps the stored font setting, then resizes caption and byline from base
            // sizes 16 and 12 in the unit Prefs.getTypedValue gives.
            Prefs.increaseFontSetting()
            binding.tvCaption.setTextSize(
                Prefs.getTypedValue(),
                Prefs.getFontValue(16)
            )
            binding.tvByline.setTextSize(
                Prefs.getTypedValue(),
                Prefs.getFontValue(12)
            )
        }

        // Reveals the caption and byline that a touch on the image hides.
        binding.ivInfo.setOnClickListener {
            binding.tvCaption.visibility = View.VISIBLE
            binding.tvByline.visibility = View.VISIBLE
            binding.ivInfo.visibility = View.GONE
        }

        binding.ivShare.setOnClickListener {
            // Share and bookmark are hidden on ad slots, so currentPosition is a content index
            // whenever these can be tapped.
            Utility.getInstance().shareArticle(items[currentPosition], requireContext())
        }

        binding.ivBookmark.setOnClickListener {
            val article = items[currentPosition]
            // The icon is chosen from the stored state after toggling rather than flipped locally.
            DbUtil.toggleBookmark(article)
            binding.ivBookmark.setImageResource(
                if (DbUtil.isBookmarked(article.id)) {
                    R.drawable.bookmark_fill
                } else {
                    R.drawable.bookmark
                }
            )
        }

        // The observer stops with the view's lifecycle. New children replace items and are
        // resubmitted through addItems, which inserts ads again, and the spinner shown by the
        // paging check is cleared.
        viewModel?.children?.observe(viewLifecycleOwner) { it ->
            items.clear()
            items.addAll(it)
            adapter.addItems(it)
            binding.progressBar.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()

        // The dialog's window is sized here so it fills the screen. The status bar is hidden with
        // the insets controller on API 30 and up, or with the fullscreen flag below that.
        dialog?.window?.apply {
            // Fill the entire screen
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            // Black background
            setBackgroundDrawable(ColorDrawable(Color.BLACK))

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                insetsController?.hide(android.view.WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
    }

    /**
     * Maps the ViewPager's logical position (which includes banner ad slots) to the
     * corresponding index in the underlying [items] content list.
     * Returns -1 when the current slot is an ad slot.
     */
    private fun getPositionsExcludingAds(position: Int): Int {
        val interval = MonetizationConfig.collectionAdInterval
        // Without ads the pager and items line up one to one.
        if (UserProfile.isAdsFreeExperience || interval == 0) return position
        if (position > 0 && (position + 1) % (interval + 1) == 0) return -1
        // With interval 3 the pager holds items 0,1,2, an ad, items 3,4,5, an ad. Position 3 gives
        // (3+1)%4 == 0, so -1; position 4 gives 4-5/4 = 3; position 8 gives 8-9/4 = 6. This must
        // stay in step with the insertion rule in GalleryAdapter.addItems.
        return position - (position + 1) / (interval + 1)
    }

    private fun selectImage(position: Int) {
        // Leaves currentPosition unchanged when nothing is loaded.
        if (items.isEmpty()) return

        val positionsExcludingAds = getPositionsExcludingAds(position)
        currentPosition = positionsExcludingAds

        // The banner's ad listener in onCreateViewHolder hides this spinner once the ad loads.
        if (positionsExcludingAds == -1) {
            // Ad slot — hide image-specific chrome, show loading state
            binding.progressBar.visibility = View.VISIBLE
            binding.tvCaption.visibility = View.GONE
            binding.ivShare.visibility = View.GONE
            binding.ivBookmark.visibility = View.GONE
            binding.tvTextSize.visibility = View.GONE
            binding.tvCount.visibility = View.GONE
            return
        }

        val item = items[positionsExcludingAds]
        binding.progressBar.visibility = View.GONE
        binding.tvByline.text = item.byline
        // Unless headlines are hidden, the caption is the title, a blank line, then the HTML
        // content, joined with TextUtils.concat so spans survive.
        if (item.hideHeadlines) {
            binding.tvCaption.text = item.contentAsHtml
        } else {
            val text = TextUtils.concat(item.title, "\n\n", item.contentAsHtml)
            binding.tvCaption.text = SpannedString.valueOf(text)
        }

        // Every page change resets the info toggle: byline shown, info button hidden, caption
        // shown unless the item hides details.
        binding.tvByline.visibility = View.VISIBLE
        binding.ivInfo.visibility = View.GONE
        binding.tvCaption.visibility = if (item.hideDetails) View.GONE else View.VISIBLE
        binding.ivBookmark.setImageResource(
            if (DbUtil.isBookmarked(item.id)) {
                R.drawable.bookmark_fill
            } else {
                R.drawable.bookmark
            }
        )

        // The swipe hint goes once the selected index differs from the start or there is nothing
        // to swipe to; nothing here shows it again.
        if (total < 2 || startPosition != currentPosition) {
            binding.tvSwipeForNext.visibility = View.GONE
        }

        if (total < 2) {
            binding.tvCount.visibility = View.INVISIBLE
        } else {
            // The counter is 1-based against the full total: index 2 of 25 shows 3/25.
            binding.tvCount.text = String.format(Locale.getDefault(), "%d/%d", currentPosition + 1, total)
        }

        // This block decides the final visibility of the actions and counter by mode: single
        // images show none of them.
        if (isImageCollection && item.isBannerAd.not()) {
            binding.ivShare.visibility = View.VISIBLE
            binding.ivBookmark.visibility = View.VISIBLE
            binding.tvTextSize.visibility = View.VISIBLE
            binding.tvCount.visibility = View.VISIBLE
        } else {
            binding.ivShare.visibility = View.GONE
            binding.ivBookmark.visibility = View.GONE
            binding.tvTextSize.visibility = View.GONE
            binding.tvCount.visibility = View.GONE
        }
    }


    /**
     * Plain holder for an image page; its touch listener is set on each bind.
     */
    class GalleryHolder(var binding: ItemCollectionGalleryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Inner so its ad listener and touch listener can reach the dialog's binding.
     */
    inner class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

         /**
          * Builds the pager list by appending an ad after every adInterval-th article. With
          * interval 3 and 7 articles the list is a,a,a,ad,a,a,a,ad,a. A list whose size is a
          * multiple of the interval ends in an ad. The returned list includes the ads.
          */
         fun addItems(list: List<Article>) : List<Article> {
             val updatedList = mutableListOf<Article>()
             val adInterval = MonetizationConfig.collectionAdInterval
             if (UserProfile.isAdsFreeExperience.not() && adInterval > 0) {
                 list.forEachIndexed { index, article ->
                     updatedList.add(article)
                     val adjustedIndex = index + 1
                     if (adjustedIndex % adInterval == 0) {
                         val ad = Article().apply {
                             type = "banner"
                             id = "banner"
                         }
                         updatedList.add(ad)
                     }
                 }
             } else {
                 updatedList.addAll(list)
             }
             differ.submitList(updatedList)
             return updatedList
        }

        /**
         * Pages match by id, so all ads, sharing the id banner, count as the same item; contents
         * are compared with Article's equals.
         */
        private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<Article>() {
            override fun areItemsTheSame(oldItem: Article, newItem: Article): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Article, newItem: Article): Boolean {
                return oldItem == newItem
            }
        })

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val collectionBinding = ItemCollectionGalleryBinding.inflate(layoutInflater, parent, false)

            // View type 0 is a banner page, whose listener clears the spinner that selectImage
            // shows on ad slots.
            return when (viewType) {
                0 -> {
                    val bannerBinding = ItemBannerFullscreenAdBinding.inflate(layoutInflater, parent, false)
                    val listener = object : AdListener() {
                        override fun onAdLoaded() {
                            binding.progressBar.visibility = View.GONE
                        }
                    }
                    BannerFullScreenViewHolder(bannerBinding, listener)
                }
                else -> GalleryHolder(collectionBinding)
            }
        }

        override fun getItemViewType(position:  Int): Int {
            // Types are read from the differ's list, the same one the pager displays, ads
            // included.
            return when (differ.currentList[position].isBannerAd) {
                true -> 0
                else -> 1
            }
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            when (holder.itemViewType) {
                1 -> {
                    val item = differ.currentList[position]
                    val galleryHolder = (holder as GalleryHolder)
                    // resourceUrl wins when set. previewImage is used only when resourceUrl is
                    // empty, and with neither set nothing is loaded.
                    if (item.resourceUrl.isEmpty() && item.previewImage.isNotEmpty()) {
                        Picasso.get().load(item.previewImage).into(galleryHolder.binding.ivThumb)
                    } else if (item.resourceUrl.isNotEmpty()) {
                        Picasso.get().load(item.resourceUrl).into(galleryHolder.binding.ivThumb)
                    }

                    // Touching the image hides caption and byline and shows the info button.
                    // Returning false leaves the event unconsumed, so swipes still reach the
                    // pager.
                    galleryHolder.binding.ivThumb.setOnTouchListener { view, motionEvent ->
                        binding.tvCaption.visibility = View.GONE
                        binding.tvByline.visibility = View.GONE
                        binding.ivInfo.visibility = View.VISIBLE
                        false
                    }
                }
                0 -> {
                    val bannerViewHolder = (holder as BannerFullScreenViewHolder)
                    // Loads the banner with the collection ad unit on every bind.
                    bannerViewHolder.bindViewHolder(MonetizationConfig.collectionAdUnit)
                }
            }
        }

        override fun getItemCount(): Int {
            // Counts ad slots too, so it exceeds items.size whenever ads are inserted.
            return differ.currentList.size
        }
    }
}
