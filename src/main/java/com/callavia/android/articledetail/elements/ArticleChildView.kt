/*
 * Renders one embedded child article inside an article detail screen, choosing how to show it from
 * the article's type. setData asks the view model to load the child by id, then on the UI thread
 * shows either a web view for html, an inline player or a tappable thumbnail for video, a custom
 * audio bar for audio, or an image for any other type. The audio path drives the shared
 * AudioPlayer through a listener that moves the play button through loading, pause and play states
 * and mirrors playback position on the seek bar. Font sizes of the content and byline are
 * reapplied from Prefs whenever the view model's textSize changes.
 */
package com.callavia.android.articledetail.elements

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.Article
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.base.WebkitBottomDialog
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleChildViewBinding
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Card
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.mediaplayer.VideoPlayerView
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import java.util.Locale

class ArticleChildView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Passing this as the root attaches the inflated layout to this view, so binding.root is this
     * view itself.
     */
    val binding = ArticleChildViewBinding.bind(ConstraintLayout.inflate(context, R.layout.article_child_view, this))


    /**
     * When a listener is given it receives the loaded article before rendering, and its presence
     * also picks the image style for other types: a thumbnail that opens the asset, or a thumbnail
     * with a caption overlay.
     */
    fun setData(viewModel: ArticleDetailViewModel, childId: String, listener: ((Article)->Unit)? = null) {
        viewModel.loadChildArticle(childId, false) { article->
            binding.root.activity().runOnUiThread {
                listener?.invoke(article)
                when(article.type){
                    "video"-> setVideo(article)
                    "audio"-> setAudio(article)
                    "html"-> setHtml(article)
                    else->{
                        // For example, type "gallery" with a listener goes to setImage, while the
                        // same type with no listener goes to setSingleImage.
                        if(listener!=null)
                            setImage(article)
                        else
                            setSingleImage(article)
                    }
                }
            }
        }

        // Text size changes re-apply to this child's content and byline.
        viewModel.textSize.observe(binding.root.activity()) {
            updateTextSize()
        }
    }

    /**
     * Shows the article body in the web view and keeps the placeholder clickable so the article
     * url can also be opened in a bottom dialog.
     */
    private fun setHtml(article: Article) {
        binding.ivThumb.isGone = true
        binding.vPlaceholder.isVisible = true
        binding.vPlaceholder.isClickable = true
        binding.vPlaceholder.setOnClickListener { v->
            WebkitBottomDialog.create(article.url, v.activity().supportFragmentManager)
        }
        binding.webView.isVisible = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.webChromeClient= WebChromeClient()
        binding.webView.webViewClient = WebViewClient()
        // The body comes from contentAsString, not from article.url, and the null base URL means
        // nothing in the markup is resolved against a page address.
        binding.webView.loadDataWithBaseURL(null, Utility.applyHtmlFullWidthAndHeight(article.contentAsString), "text/html", "UTF-8", null)
    }

    /**
     * Tapping anywhere on this view opens the asset through OpenAssetUtils with the literal
     * "embedded" as its last argument.
     */
    private fun setImage(article: Article) {
        binding.ivThumb.isVisible = true
        // With an empty preview URL Picasso is never called, so ivThumb keeps whatever the layout
        // gives it.
        if (article.previewImage.isNotEmpty()) {
            Picasso.get().load(article.previewImage).placeholder(R.drawable.default_image).into(binding.ivThumb)
        }
        binding.root.setOnClickListener { v->
            OpenAssetUtils.openAsset(v.context, article.id, article.type, "embedded")
        }
    }

    /**
     * The info icon and the thumbnail toggle a caption overlay: the icon shows the content and
     * byline over a darkened placeholder, and tapping the image hides them and restores the icon.
     */
    private fun setSingleImage(article: Article) {
        binding.ivThumb.isVisible = true
        if (article.previewImage.isNotEmpty()) {
            Picasso.get().load(article.previewImage).placeholder(R.drawable.default_image).into(binding.ivThumb)
        }
        binding.tvContent.text = article.contentAsHtml
        binding.tvChildByline.text = article.byline
        binding.ivInfo.isVisible = true
        binding.ivInfo.setOnClickListener { v->
            binding.vPlaceholder.setBackgroundColor(ContextCompat.getColor(v.context, R.color.black_transparent_35))
            binding.ivInfo.isGone = true
            binding.tvContent.isVisible = true
            binding.tvChildByline.isVisible = true
        }
        binding.ivThumb.setOnClickListener {
            binding.vPlaceholder.setBackgroundColor(Color.TRANSPARENT)
            binding.ivInfo.isVisible = true
            binding.tvContent.isGone = true
            binding.tvChildByline.isGone = true
        }
    }

    /**
     * YouTube videos only show a preview and open article.url in a bottom dialog; any other video
     * type is mapped into a Card and played inline by VideoPlayerView.
     */
    private fun setVideo(article: Article) {
        if (article.videoType == "youtube") {
            binding.ivThumb.isVisible = true
            binding.videoView.isGone = true
            if (article.previewImage.isNotEmpty()) {
                Picasso.get().load(article.previewImage).placeholder(R.drawable.default_image).into(binding.ivThumb)
            }
            binding.ivPlay.isGone = true
            binding.root.setOnClickListener { v->
                WebkitBottomDialog.create(article.url, v.activity().supportFragmentManager)
            }
        } else {
            binding.ivThumb.isGone = true
            binding.ivPlay.isGone = true
            binding.videoView.isVisible = true
            binding.videoView.setData(
                Card(
                    article.title,
                    resourceUrl = article.resourceUrl,
                    uuid = article.id,
                    summary = article.contentAsString,
                    pubDate = article.startTime,
                    thumbnail = article.previewImage,
                    keywords =  article.keywordsString
                ),
                null
            )
        }
    }

    /**
     * Resets the audio bar to its idle state, which is also how onCompleted and onReleased return
     * the bar to idle after playback ends.
     */
    private fun setAudio(article: Article) {
        binding.ivThumb.isGone = true

        binding.clAudio.isVisible = true
        binding.clAudio.setBackgroundColor(CustomizationConfig.articleEmbeddedBgColor)

        binding.tvAudioTitle.text = article.title
        binding.ivAudioPlay.setImageResource(R.drawable.ic_play)
        // The button's icon and its background use the bar's two colors swapped, so the icon
        // matches the bar background.
        binding.ivAudioPlay.imageTintList = ColorStateList.valueOf(CustomizationConfig.articleEmbeddedBgColor)
        binding.ivAudioPlay.backgroundTintList = ColorStateList.valueOf(CustomizationConfig.articleEmbeddedTextColor)
        // The length stays blank until onReady can read the duration.
        binding.tvPosition.text = "00:00"
        binding.tvLength.text = ""
        binding.tvAudioTitle.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
        binding.tvPosition.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
        binding.tvLength.setTextColor(CustomizationConfig.articleEmbeddedTextColor)
        binding.seekBar.progress = 0
        binding.seekBar.progressTintList = ColorStateList.valueOf(CustomizationConfig.articleEmbeddedTextColor)
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Seeking happens only when the drag ends; progress is in milliseconds because onReady
            // sets max to the duration.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                AudioPlayer.seekTo(seekBar.progress)
            }
        })

        // The first tap removes its own listener so further taps cannot restart loading, stops any
        // playback AudioPlayer already holds, shows the spinner, and only onReady installs the
        // play and pause toggle.
        binding.ivAudioPlay.setOnClickListener {
            binding.ivAudioPlay.setOnClickListener(null)
            AudioPlayer.releasePlayer()
            setProgress(binding.ivAudioPlay)

            AudioPlayer.setAudioCard(
                Card(article.title, resourceUrl = article.resourceUrl, uuid = article.id,
                    summary = article.contentAsString, pubDate = article.startTime
                ),
                binding.root.context
            )

            // A new listener is added on each fresh start from the idle state.
            AudioPlayer.addListener(object : AudioPlayer.PlayerListener {
                override fun onReady() {
                    AudioNotification.createNotification(binding.root.activity(), true, article.title)

                    // After a 100 ms delay the spinner animation is cleared and the pause icon
                    // replaces the loading icon.
                    binding.ivAudioPlay.postDelayed({
                        binding.ivAudioPlay.clearAnimation()
                        binding.ivAudioPlay.setImageResource(R.drawable.ic_pause)
                    }, 100)

                    binding.ivAudioPlay.setOnClickListener {
                        AudioPlayer.togglePlayer()
                    }
                    // The same millisecond duration sets both the label and the seek bar range, so
                    // onProgress positions line up with both.
                    binding.tvLength.text = formatMillis(AudioPlayer.duration.toInt())
                    binding.seekBar.max = AudioPlayer.duration.toInt()
                }

                override fun onPaused() {
                    binding.ivAudioPlay.setImageResource(R.drawable.ic_play)
                    // Only onReady passes the article title to the notification; pause and resume
                    // pass an empty string.
                    AudioNotification.createNotification(binding.root.activity(), false, "")
                }

                override fun onResumed() {
                    binding.ivAudioPlay.setImageResource(R.drawable.ic_pause)
                    AudioNotification.createNotification(binding.root.activity(), true, "")

                }

                // Calling setAudio again restores the play icon, zeroed position and the first-tap
                // listener.
                override fun onCompleted() {
                    AudioNotification.dismissNotification(binding.root.activity())
                    setAudio(article)
                }

                override fun onStartedLoading() {
                }

                override fun onProgress(position: Int) {
                    binding.seekBar.progress = position
                    binding.tvPosition.text = formatMillis(position)
                }

                override fun onNotificationDismissed() {
                    if(context!=null)
                        AudioNotification.dismissNotification(binding.root.context)
                }

                override fun onReleased() {
                    setAudio(article)
                    AudioNotification.dismissNotification(binding.root.context)
                }
            })
        }
    }

    /**
     * Non-positive input gives "00:00"; otherwise 125000 ms becomes 125 s, shown as "02:05", and
     * minutes are not capped, so 3700000 ms shows as "61:40".
     */
    private fun formatMillis(millis: Int): String {
        if (millis <= 0) return "00:00"

        val totalSeconds = (millis / 1000)
        val minutes = (totalSeconds / 60)
        val seconds = totalSeconds % 60

        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    /**
     * Replaces the button's icon with a loading icon and spins it with rotate_clockwise until
     * onReady clears the animation.
     */
    private fun setProgress(imageView: AppCompatImageView){
        val animation = AnimationUtils.loadAnimation(imageView.context, R.anim.rotate_clockwise)
        animation.repeatMode = -1
        imageView.setImageResource(R.drawable.ic_circle_loading_icon)
        imageView.startAnimation(animation)
    }
    /**
     * The unit comes from Prefs.getTypedValue, and the content and byline ask Prefs.getFontValue
     * for base sizes 14 and 10.
     */
    fun updateTextSize(){
        binding.tvContent.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14))
        binding.tvChildByline.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(10))
    }
}
