/*
 * Shows an edition's page assets as a full-screen swipeable gallery with a caption, a byline, a
 * counter and a share button. create stores the asset list and starting id, then shows the dialog.
 * onViewCreated binds the ViewPager2 adapter, jumps to the start asset and routes every page
 * change through selectImage, which keeps currentPosition and the text overlays in step. Touching
 * an image hides the overlays, and the info icon brings them back. Sharing reads currentPosition
 * and either sends a JPEG written to cache via FileProvider or falls back to the asset's URL as
 * text.
 */
package com.callavia.android.eedition.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.DialogImageCollectionBinding
import com.callavia.android.databinding.ItemCollectionGalleryBinding
import com.callavia.android.eedition.model.PageAsset
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class DialogEEditionAssets : DialogFragment(R.layout.dialog_image_collection) {

    private lateinit var binding: DialogImageCollectionBinding
    private lateinit var assets: List<PageAsset>
    private lateinit var startId: String
    /**
     * Index of the page last passed to selectImage; the share button reads it.
     */
    private var currentPosition = 0

    companion object {
        /**
         * The fields are set on the instance before show, so they exist by the time onViewCreated
         * runs.
         */
        fun create(manager: FragmentManager, startId: String, assets: List<PageAsset>): DialogEEditionAssets {
            return DialogEEditionAssets().apply {
                this.assets = assets
                this.startId = startId
                show(manager, "dialog")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // assets and startId are only set by create and are not kept in arguments, so a dialog
        // rebuilt by the fragment manager has neither and closes itself.
        if (!::assets.isInitialized || !::startId.isInitialized) {
            dismiss()
            return
        }
        binding = DialogImageCollectionBinding.bind(view)
        binding.vpImages.adapter = GalleryAdapter()

        // The page callback is registered only afterwards, so the start page's text and counter
        // are filled by calling selectImage directly.
        assets.forEachIndexed { index, asset ->
            if (asset.id == startId) {
                binding.vpImages.currentItem = index
                selectImage(index)
            }
        }

        binding.vpImages.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectImage(position)
            }
        })

        binding.tvCaption.movementMethod = ScrollingMovementMethod()
        binding.ivClose.setOnClickListener { dismiss() }

        binding.tvTextSize.visibility = View.GONE
        binding.ivBookmark.visibility = View.GONE
        binding.ivInfo.setOnClickListener{
            binding.tvCaption.visibility=View.VISIBLE
            binding.tvByline.visibility=View.VISIBLE
            binding.ivInfo.visibility=View.GONE
        }
        binding.ivShare.setOnClickListener {
            val asset = assets[currentPosition]
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, asset.title)
            // A bitmap held in memory is shared as an image stream; otherwise the URL goes out as
            // plain text, or an empty string when the URL is null.
            if (asset.bitmap != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(asset.bitmap!!))
                shareIntent.type = "image/jpeg"
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, asset.url ?: "")
                shareIntent.type = "text/plain"
            }
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)))
        }
    }

    private fun selectImage(position: Int) {
        if (assets.isEmpty()) return

        currentPosition = position
        val asset = assets[position]
        binding.tvByline.text = asset.byline
        binding.tvCaption.text = asset.title

        // Reset visibility
        binding.tvByline.visibility = View.VISIBLE
        binding.tvCaption.visibility = View.VISIBLE
        binding.ivInfo.visibility = View.GONE

        // The swipe hint stays only while the start asset is on screen; once any other page is
        // selected it is hidden, and nothing here shows it again.
        if (assets.size < 2 || startId != asset.id) {
            binding.tvSwipeForNext.visibility = View.GONE
        }

        if (assets.size < 2) {
            binding.tvCount.visibility = View.INVISIBLE
        } else {
            // Position is zero-based, so the third of five assets reads 3/5.
            binding.tvCount.text = String.format(Locale.getDefault(), "%d/%d", position + 1, assets.size)
        }


    }

    inner class GalleryAdapter : RecyclerView.Adapter<GalleryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryHolder {
            val binding = ItemCollectionGalleryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return GalleryHolder(binding)
        }

        override fun onBindViewHolder(holder: GalleryHolder, position: Int) {
            val asset = assets[position]
            if (asset.bitmap != null) {
                holder.binding.ivThumb.setImageBitmap(asset.bitmap)
            } else if (!asset.url.isNullOrEmpty()) {
                Picasso.get().load(asset.url).into(holder.binding.ivThumb)
            }
            // Returning false leaves the touch unconsumed, so the pager still receives it and
            // swiping keeps working while the overlays are hidden.
            holder.binding.ivThumb.setOnTouchListener { _, _ ->
                binding.tvCaption.visibility = View.GONE
                binding.tvByline.visibility = View.GONE
                binding.ivInfo.visibility = View.VISIBLE
                false
            }
        }

        override fun getItemCount() = assets.size
    }

    class GalleryHolder(var binding: ItemCollectionGalleryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        /**
         * Below Android 11 the window's fullscreen flag hides the status bar; from Android 11 on,
         * the insets controller does it.
         */
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.R)
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else{
            @Suppress("DEPRECATION")
            dialog?.window?.insetsController?.hide(WindowInsets.Type.statusBars())
        }
        /**
         * A transparent window background lets only the layout's own background show behind the
         * gallery.
         */
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun getImageUri(inImage: Bitmap): Uri? {
        val tempDirectory = File(context?.cacheDir, "images")
        try {
            tempDirectory.mkdirs()
            // The same file name is reused, so each share overwrites the previous image in
            // cache/images.
            val tempFile = File(tempDirectory, "capture_image.jpg")
            val out = FileOutputStream(tempFile)
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            return FileProvider.getUriForFile(
                requireContext(), "com.doapps.android.mln.MLN_9b9a4f4112e836593f4cd91eb62d2b7f.fileprovider",

                tempFile
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is reached only after an exception, in which case the share intent carries a null
        // stream.
        return null
    }
}
