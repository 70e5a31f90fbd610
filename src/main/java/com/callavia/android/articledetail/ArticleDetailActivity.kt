/*
 * Shows one article: it asks the view model to load the article whose id came in the intent, then
 * observes loading, error, article and contents LiveData to drive the progress bar, toasts,
 * background color, bookmark icon, paywall and the content list. A custom action bar wires the
 * back, share, text size, bookmark and optional home buttons. Scroll depth in the content list
 * sends one-time Segment events, and leaving before the 51 percent mark sends a removal event. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, reacting to string
 * events that close it or reload the article after ad-free access.
 */
package com.callavia.android.articledetail

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.chartbeat.androidsdk.Tracker
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.AnalyticsCollector
import com.callavia.android.AppController
import com.callavia.android.R
import com.callavia.android.articledetail.adapters.ArticleDetailAdapter
import com.callavia.android.articledetail.model.Article
import com.callavia.android.base.Paywall
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.databinding.ActionbarArticleBinding
import com.callavia.android.databinding.ActivityArticleDetailBinding
import com.callavia.android.db.Prefs
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.sections.DbUtil
import com.callavia.android.utilities.isNagPaywall
import com.callavia.android.utilities.showBannerAd
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.verifyArticle
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint
class ArticleDetailActivity : Hilt_ArticleDetailActivity() {

    private val viewModel: ArticleDetailViewModel by viewModels()
    /**
     * Assigned in onCreate before any observer is registered; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityArticleDetailBinding
    /**
     * Bound in setupActionBar only when supportActionBar is non-null; updateBookmark and the
     * ad-free event handler both read it.
     */
    private lateinit var actionBarBinding: ActionbarArticleBinding
    /**
     * Null until the first contents emission, which is why onStart only refreshes it when present.
     */
    private var adapter: ArticleDetailAdapter? = null

    /**
     * Each flag makes its scroll threshold event fire at most once per activity instance; plain
     * fields, so they reset when the activity is recreated.
     */
    private var completed15Percent = false
    private var completed51Percent = false

    companion object {
        /**
         * Intent extra keys, read in onCreate, the article observer, trackViewing and the ad-free
         * reload.
         */
        const val ARTICLE_ID = "articleId"
        const val POSITION = "position"
        const val WHERE_FROM = "whereFrom"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set after super.onCreate but before inflation, so the inflated views pick up the serif
        // or default article style.
        setTheme(
            if (CustomizationConfig.isArticleSerifFont) R.style.Theme_ArticleThemeSerif
            else R.style.Theme_ArticleTheme
        )
        binding = ActivityArticleDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs on every creation, so the view counter also rises when the activity is recreated,
        // for example on rotation.
        showInterstitialIfNeeded()

        // A missing extra becomes an empty id rather than null, and loadArticle receives it as is.
        val articleId = intent.getStringExtra(ARTICLE_ID).orEmpty()
        viewModel.loadArticle(articleId)

        setupActionBar()

        setObservers()

        AudioNotification.dismissNotification(this) // dismiss notification if any

        //EventBus
        EventBus.getDefault().register(this)

    }

    private fun setObservers() {
        viewModel.isLoading.observe(this) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        viewModel.errorMessage.observe(this) { errorMessage ->
            errorMessage?.let {
                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                // Called once the toast is shown; the null check above means a cleared value shows
                // nothing.
                viewModel.consumeError()
            }
        }

        // Runs on each article emission, including the reload after ad-free access, so the
        // impression event and history save repeat each time.
        viewModel.article.observe(this) { article ->
            //send event for impression
            val whereFrom = intent.getStringExtra(WHERE_FROM) ?: ""
            // Defaults to 0 when the caller passed no position.
            val position = intent.getIntExtra(POSITION, 0)
            AnalyticsCollector.sendArticleEvent(this, article, whereFrom, position)

            // save article to history
            DbUtil.saveArticleHistory(article)

            val color =
                if (article.isImageCollection)
                    CustomizationConfig.collectionBgColor
                else
                    CustomizationConfig.articleBackgroundColor
            binding.root.setBackgroundColor(color)


            // Bookmark icon and access state depend on the loaded article, so they run here and
            // again in onStart.
            updateBookmark(article)
            verifyAccess(article)
        }

        viewModel.articleContents.observe(this) { contents ->
            val layoutManager = LinearLayoutManager(this)
            binding.rvContent.layoutManager = layoutManager
            // Keeps up to 100 off-screen items bound, so scrolling back does not rebind them.
            binding.rvContent.setItemViewCacheSize(100)

            // A new adapter is built for each contents emission and replaces the previous one.
            adapter = ArticleDetailAdapter(contents, viewModel)
            binding.rvContent.adapter = adapter

            //track internal view
            binding.rvContent.viewTreeObserver.addOnScrollChangedListener {
                // Returns NO_POSITION (-1) when nothing is laid out, which gives a negative
                // percent and sends no event.
                val visibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // Percent uses the last visible index, so the final item reads a bit under 100:
                // with 10 items, index 9 gives 90. Integer division truncates, and an empty
                // contents list is skipped.
                if (contents.isEmpty()) return@addOnScrollChangedListener
                // With 20 items, index 4 gives 20 and crosses the 15 threshold; index 10 gives 50,
                // which is not above 50, so index 11 (55) is needed for the second event.
                val percent = visibleItemPosition * 100 / contents.size
                //track if it scrolled more than 15%
                if (percent > 15 && !completed15Percent) {
                    trackViewing("Product Added")
                    completed15Percent = true
                }
                //track if it scrolls 51 percent
                if (percent > 50 && !completed51Percent) {
                    trackViewing("Order Completed")
                    completed51Percent = true
                }
            }
        }
    }

    /**
     * Either blocks the article on the restricted overlay (a nag upgrade message or the full
     * paywall) or grants it by hiding the overlay, showing any meter message and loading a banner
     * ad. Runs on each article emission and each onStart, so the decision follows changes made
     * while the activity was stopped.
     */
    private fun verifyAccess(article: Article) {
        val accessCheckResult = verifyArticle(article)
        if (!accessCheckResult.access) {
            if (accessCheckResult.isNagPaywall()) {
                Paywall.showUpgradeMessage(
                    binding.clRestricted.root,
                    accessCheckResult,
                    article.id
                )
            } else {
                Paywall.showPaywall(binding.clRestricted.root, accessCheckResult, article.id)
            }
        } else {
            binding.clRestricted.root.visibility = View.GONE
            // Null and empty messages both show nothing; only a non-empty message reaches the
            // meter banner.
            when (accessCheckResult.message) {
                null -> {
                    //do nothing if no need to show message
                }

                "" -> {
                    //do nothing if message is empty
                }

                else -> Paywall.showMeterMessage(binding.clRestricted.root, accessCheckResult)
            }
            //show banner when access is granted
            binding.includeAd.showBannerAd(AppConfig.bannerAdUnit)
        }
    }

    /**
     * Sends a Segment event that describes the article as a cart product, only when the profile
     * enables it and an article has loaded; otherwise it returns silently. Price 0.01 and quantity
     * 0 are fixed values, and position comes from the intent extra.
     */
    private fun trackViewing(event: String) {
        if (ProfileConfig.sendArticleShoppingCartEvents()) {
            val article = viewModel.article.value ?: return
            val properties = Builders.buildJsonObject { builder ->
                builder.put("product_id", article.id)
                    .put("name", article.title)
                    .put("url", article.url)
                    .put("position", intent.getIntExtra(POSITION, 0))
                    .put("image_url", article.previewImage)
                    .put("quantity", 0)
                    .put("category", "editorial")
                    .put("price", 0.01)
                    .put("brand", article.source)
                    .put("currency", "")
                    .put("cart_id:", AppController.getSessionId())
            }
            AnalyticsCollector.sendSegmentEvent(event, properties)
        }
    }

    /**
     * Replaces the title with the custom article layout and colors it from CustomizationConfig; if
     * supportActionBar is null none of this runs and actionBarBinding stays unset.
     */
    private fun setupActionBar() {
        supportActionBar?.apply {
            setBackgroundDrawable(ColorDrawable(CustomizationConfig.navBarBackgroundColor))
            setDisplayShowTitleEnabled(false)
            setCustomView(R.layout.actionbar_article)
            // ORs in DISPLAY_SHOW_CUSTOM so the existing display options are kept while the custom
            // view is shown.
            setDisplayOptions(displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM)
            run {
                actionBarBinding = ActionbarArticleBinding.bind(customView)
                with(actionBarBinding) {
                    //colors
                    ivBack.setColorFilter(CustomizationConfig.navBarTextColor)
                    ivBookmark.setColorFilter(CustomizationConfig.navBarTextColor)
                    ivShare.setColorFilter(CustomizationConfig.navBarTextColor)
                    tvTextSize.setTextColor(CustomizationConfig.navBarTextColor)
                    //listeners
                    ivBack.setOnClickListener {
                        // Routed through onBackPressed so the removal event can be sent before
                        // finishing.
                        onBackPressed()
                    }
                    ivShare.setOnClickListener {
                        viewModel.article.value?.let { article ->
                            Utility.getInstance().shareArticle(article, this@ArticleDetailActivity)
                        }
                    }
                    tvTextSize.setOnClickListener {
                        updateFont()
                    }
                    ProfileConfig.loadHeader(ivLogo)
                    //bookmark
                    ivBookmark.setOnClickListener {
                        viewModel.article.value?.let { article ->
                            DbUtil.toggleBookmark(article)
                            // Refreshes the icon from the stored state after the toggle.
                            updateBookmark(article)
                        }
                    }
                    // When enabled, the logo becomes invisible but keeps its space, and the home
                    // button posts the close event that every open article screen handles in
                    // onMessageEvent.
                    if (ProfileConfig.showYourStoriesMarketing()) {
                        ivLogo.visibility = View.INVISIBLE
                        ivHome.setColorFilter(CustomizationConfig.navBarTextColor)
                        ivHome.visibility = View.VISIBLE
                        ivHome.setOnClickListener {
                            EventBus.getDefault().post("close_all_articles")
                        }
                    }
                }
            }

            window.statusBarColor = CustomizationConfig.navBarBackgroundColor
        }
    }

    private fun updateBookmark(article: Article) {
        actionBarBinding.ivBookmark.setImageResource(
            if (DbUtil.isBookmarked(article.id)) R.drawable.bookmark_fill
            else R.drawable.bookmark
        )
    }

    /**
     * Counts each article opening in Prefs and shows an interstitial on every Nth one, where N is
     * interstitialAdInterval; 0 or less disables it and avoids a modulo by zero. With N = 3,
     * counts 3, 6 and 9 show an ad.
     */
    private fun showInterstitialIfNeeded() {
        Prefs.setArticleViewCount(Prefs.getArticleViewCount() + 1)
        if (AppConfig.interstitialAdInterval > 0) {
            if (Prefs.getArticleViewCount() % AppConfig.interstitialAdInterval == 0) {
                showInterstitalAd(AppConfig.interstitialAdUnit)
            }
        }
    }

    private fun updateTextSize() {
        viewModel.updateTextSize(Prefs.getFontValue().toInt())
    }

    /**
     * Steps the stored font setting, then passes the new value to the view model after converting
     * it with toInt.
     */
    private fun updateFont() {
        Prefs.increaseFontSetting();
        updateTextSize();
    }

    /**
     * Sends the removal event only if the reader never passed the 50 percent mark; trackViewing
     * drops it anyway when no article is loaded.
     */
    override fun onBackPressed() {
        if (!completed51Percent)
            trackViewing("Product Removed")
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Rebinds every row when the activity returns to the foreground; before contents arrive
        // the adapter is null and this is skipped.
        adapter?.notifyDataSetChanged()
        viewModel.article.value?.let {
            updateBookmark(it)
            verifyAccess(it)
        }
    }

    override fun onStop() {
        super.onStop()
        if (CustomizationConfig.enableChartBeatAnalytics()) {
            viewModel.article.value?.let {
                try {
                    // Tracker exceptions are caught and printed so that stopping the activity
                    // continues.
                    Tracker.userLeftView(it.url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super so no string event reaches an activity being destroyed.
        EventBus.getDefault().unregister(this)
        // Set whenever the screen is destroyed, whatever the scroll depth.
        PromptConfig.articleRead = true
        VideoPlayer.releasePlayer()
        super.onDestroy()
    }

    override fun onPause() {
        VideoPlayer.pauseVideo()
        super.onPause()
    }

    /**
     * Receives every String posted to the default EventBus on the main thread; only the two known
     * values act, and all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        when (event) {
            "close_all_articles" -> {
                finish()
            }

            "ad_free_acquired" -> {
                // Hides the banner, reloads the header image and reloads the article, which reruns
                // the article observer and so the access check.
                binding.includeAd.root.visibility = View.GONE
                ProfileConfig.loadHeader(actionBarBinding.ivLogo)
                val articleId = intent.getStringExtra(ARTICLE_ID).orEmpty()
                viewModel.loadArticle(articleId)
            }
        }
    }
}
