/*
 * Hosts the app's main screen. It builds a tab bar from the navigation config, shows one fragment
 * at a time in the main container, and keeps the custom action bar's back, profile, search and
 * weather controls matched to the current fragment tag. At startup it asks for ad consent before
 * starting the ads SDK and loading an app-open ad, then sends deep-link and notification extras to
 * content. The view model's playing card drives a bottom audio bar through AudioPlayer listener
 * callbacks. The view model's fragment requests feed into the same setFragmentByTag path, which
 * selects a matching tab or creates the fragment directly.
 */
package com.callavia.android.mainactivity

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.location.LocationServices
import com.google.android.material.tabs.TabLayout
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.segment.analytics.kotlin.core.compat.Builders
import com.squareup.picasso.Picasso
import com.callavia.android.AppController
import com.callavia.android.R
import com.callavia.android.base.BaseActivity
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.base.OpenAssetUtils
import com.callavia.android.base.Paywall
import com.callavia.android.base.WebkitFragment
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NavigationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.config.PromptConfig
import com.callavia.android.config.model.TabSettings
import com.callavia.android.databinding.ActionbarBinding
import com.callavia.android.databinding.ActivityMainBinding
import com.callavia.android.db.Prefs
import com.callavia.android.eedition.fragment.ListPbFragment
import com.callavia.android.feed.fragments.DialogAudioPlayer
import com.callavia.android.feed.fragments.HomeFragment
import com.callavia.android.feed.fragments.SectionFeedFragment
import com.callavia.android.feed.model.Card
import com.callavia.android.foryou.fragment.ForYouFragment
import com.callavia.android.foryou.fragment.FragmentForYouSection
import com.callavia.android.mainactivity.fragment.ManageAccountFragment
import com.callavia.android.mainactivity.fragment.ManageWeatherFragment
import com.callavia.android.mainactivity.fragment.NotificationsListFragment
import com.callavia.android.mainactivity.fragment.ProfileFragment
import com.callavia.android.mainactivity.fragment.SearchFragment
import com.callavia.android.mainactivity.fragment.TextSettingFragment
import com.callavia.android.mediaplayer.AudioNotification
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.onboarding.fragment.ReadingExperienceFragment
import com.callavia.android.onboarding.fragment.TopicsListFragment
import com.callavia.android.sections.fragments.ArticleHistoryFragment
import com.callavia.android.sections.fragments.BookmarksFragment
import com.callavia.android.sections.fragments.FavoritesFragment
import com.callavia.android.sections.fragments.SectionsFragment
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.user.UserProfile
import com.callavia.android.user.launchLoginFlow
import com.callavia.android.user.launchSubscribeFlow
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import com.callavia.android.utilities.isNagPaywall
import com.callavia.android.utilities.showBannerAd
import com.callavia.android.utilities.verifyCard
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Navigation state is spread across currentFragmentTag, the selected tab and the fragment manager
 * back stack. goBack reads all three to decide whether to hide an overlay, rebuild the tabs, pop
 * or finish.
 */
@AndroidEntryPoint
class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Bound in setupActionBar only when a support action bar exists. updateUI, updateWeatherIcon
     * and onResume all write through it afterwards.
     */
    private lateinit var actionbarBinding: ActionbarBinding
    private var audioPlayerDialog: DialogAudioPlayer?= null
    /**
     * Tag last passed to setFragment. goBack compares it with "readingexperience" to return by
     * rebuilding the tab bar instead of popping.
     */
    private var currentFragmentTag: String = ""
    private val viewModel: MainViewModel by viewModels()
    /**
     * Registered as a field so the launcher exists before the activity starts, as the result API
     * requires. A granted permission goes straight to the location lookup, and a denial does
     * nothing.
     */
    private val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            findUserLocation()
        }
    }
    private lateinit var consentInformation: ConsentInformation

    /**
     * Makes initializeMobileAdsSdk run its body at most once, even if the consent callback runs
     * more than once.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Consent parameters with no debug geography or under-age tag set.
        val params = ConsentRequestParameters
            .Builder()
            .build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // The consent check is asynchronous. After a successful info update, the form is shown if
        // required. Ads are started only when that form step finishes and canRequestAds reports
        // true. If the info update itself fails, the error is logged and ads are not started from
        // this path.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) {
                    loadAndShowError ->
                    Log.w("GDPR Consent", String.format("%s: %s", loadAndShowError?.errorCode, loadAndShowError?.message))
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            {
                    requestConsentError ->
                Log.w("GDPR Consent", String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message))
            })

        // Must run before setupTabBar. Selecting the first tab calls updateUI, which writes to
        // actionbarBinding.
        setupActionBar()
        // Text and icon use the same activated-state list, so a selected tab's label and icon
        // share one color.
        binding.tabLayout.setTabTextColors(getTabIconColorStateList())
        binding.tabLayout.setTabIconTint(getTabIconColorStateList())
        binding.tabLayout.setBackgroundColor(CustomizationConfig.getTabBarBackgroundColor())
        binding.includeAd.showBannerAd(AppConfig.bannerAdUnit)
        // This puts the first tab's fragment in place before any deep link or notification below
        // switches to another screen.
        setupTabBar()

        binding.tvLiveVideo.setOnClickListener {
            setFragmentByTag("home")
            viewModel.playLiveVideoSound()
        }

        // The observers are tied to this activity's lifecycle, so their callbacks are delivered
        // once it is started, after the tabs exist.
        setObservers()

        // The link is opened first, then reported to Segment as a "Deep Link Opened" track event
        // with the URL under properties.
        if (intent.hasExtra("link_data")) {
            openLink(intent.getStringExtra("link_data"))
            val properties = Builders.buildJsonObject { o ->
                o.put("url", intent.getStringExtra("link_data"))
            }
            val trackEvent = Builders.buildJsonObject { o ->
                o.put("userId", UserProfile.getUserId())
                    .put("type", "track")
                    .put("event", "Deep Link Opened")
                    .put("properties", properties)
            }
            AppController.getSegmentAnalytics().track("Deep Link Opened", trackEvent)
        }

        // Either an asset id or a URL extra marks a notification launch, and the whole extras
        // bundle is passed on.
        if (intent.hasExtra("asset_id") || intent.hasExtra("url")) {
            openAssetFromNotification(intent.extras)
        }

        // Reports the app-open action so the prompt config can decide whether to show a prompt.
        PromptConfig.actionTriggered(PromptConfig.ACTION_APP_OPEN, this)
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value. The first caller sees false and continues, and
        // every later caller returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)
        // The app-open ad is requested right after initialization, subject to fetchAd's own
        // checks.
        fetchAd()
    }

    /**
     * ProfileConfig classifies the link, and an unmatched action does nothing. For "content", the
     * asset id is the text after the last slash, so ".../story/abc123" opens "abc123". For
     * "search", a link ending in "search" opens an empty search. Otherwise the last segment
     * becomes the query, so ".../search/storm" searches "storm".
     */
    private fun openLink(link: String?) {
        if(link == null)
            return

        when (ProfileConfig.getAppLinkingAction(link)) {
            "content" -> {
                OpenAssetUtils.openAsset(this, link.substring(link.lastIndexOf("/") + 1), "article", "app_link")
            }
            "section" -> {
                // A section link navigates only when AppConfig finds a matching topic; otherwise
                // the link is ignored.
                AppConfig.getTopicIfExists(link)?.let { sectionTopic ->
                    setFragmentByTag("sectionfeed", sectionTopic)
                }
            }
            "subscribe" -> {
                launchSubscribeFlow(this, "profile")
            }
            "sign-in" -> {
                launchLoginFlow(this, "profile")
            }
            "search" -> {
                if (link.endsWith("search")) {
                    setFragmentByTag("search")
                }
                else {
                    setFragmentByTag("search", link.substring(link.lastIndexOf("/") + 1))
                }
            }
            "notifications" -> {
                setFragmentByTag("notificationslist")
            }
        }
    }

    private fun setObservers() {
        // The live badge shows only when the view model reports live video and the profile config
        // does not hide the indicator.
        viewModel.showLiveVideo.observe(this) { showLiveVideo ->
            binding.tvLiveVideo.visibility = if (showLiveVideo && !ProfileConfig.hideLiveIndicator()) View.VISIBLE else View.GONE
        }
        // Null cards are ignored. Each non-null card rebuilds the audio bar through setAudio.
        viewModel.audioCardPlaying.observe(this) { card ->
            card?.let {
                setAudio(it)
            }
        }
        // The request is a tag and argument pair, handled like any other setFragmentByTag call. It
        // is acknowledged with fragmentShown immediately after navigating.
        viewModel.showFragment.observe(this) { fragment ->
            fragment?.let {
                setFragmentByTag(it.first, it.second)
                viewModel.fragmentShown()
            }
        }
    }

    /**
     * shouldShowPaywall both decides access and shows the paywall UI, so a blocked card never
     * reaches the player setup. An allowed card fills the bar and spins the play button until the
     * player reports ready. A new listener is added for each card, and its callbacks switch the
     * bar between playing, paused and closed states.
     */
    private fun setAudio(card: Card) {
        // The previous card's player is released before the paywall check, so a blocked card also
        // stops whatever was playing.
        AudioPlayer.releasePlayer()
        if (!shouldShowPaywall(card)) {
            binding.rlAudio.visibility = View.VISIBLE
            binding.rlAudio.setBackgroundColor(CustomizationConfig.getBlockBackgroundColor())
            binding.tvAudioTitle.text = card.title
            binding.tvAudioTitle.setTextColor(CustomizationConfig.getBlockTextColor())

            // An empty thumbnail URL falls back to the bundled audio background image.
            if (card.thumbnail.isNotEmpty()) {
                Picasso.get()
                    .load(card.thumbnail)
                    .into(binding.ivAudioThumb)
            } else {
                binding.ivAudioThumb.setImageResource(R.drawable.audio_bg)
            }

            // The play button animates as a progress spinner until onReady clears it.
            Utility.setProgressAnimation(this, binding.ivAudioPlay)
            AudioPlayer.setAudioCard(card, this)
            AudioPlayer.addListener(object: AudioPlayer.PlayerListener {
                override fun onReady() {
                    AudioNotification.createNotification(this@MainActivity, true, card.title)

                    // After a 100 ms delay, the loading animation is cleared and the bar switches
                    // to its playing state.
                    binding.ivAudioPlay.postDelayed({
                        binding.ivAudioPlay.clearAnimation()
                        resumePlayer()
                    }, 100L)

                    // The play and bar click handlers are attached here, once the player can
                    // respond to toggles and the full player dialog.
                    binding.ivAudioPlay.setOnClickListener {
                        AudioPlayer.togglePlayer()
                    }

                    binding.rlAudio.setOnClickListener {
                        DialogAudioPlayer().show(supportFragmentManager, "dialog")
                    }
                }

                override fun onPaused() {
                    pausePlayer()
                }

                override fun onNotificationDismissed() {
                    AudioNotification.dismissNotification(this@MainActivity)
                }

                override fun onResumed() {
                    resumePlayer()
                }

                // Moving to the next card goes through the view model. The new card returns
                // through audioCardPlaying and setAudio.
                override fun onCompleted() {
                    viewModel.playNextCard()
                }

                // A released player hides the bar and removes its notification.
                override fun onReleased() {
                    closePlayer()
                }
            })
        }
        else {
            // Exceptions from dismissing are printed and swallowed, so a blocked card does not end
            // the activity.
            try {
                if (audioPlayerDialog != null) {
                    audioPlayerDialog?.dismiss()
                    audioPlayerDialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Paused state: the next button becomes a close button. Releasing the player leads to
     * onReleased and closePlayer. The notification is refreshed with playing set to false.
     */
    private fun pausePlayer() {
        binding.ivAudioPlay.setImageResource(R.drawable.ic_play)
        binding.ivAudioNext.setImageResource(R.drawable.close_icon)
        binding.ivAudioNext.setOnClickListener {
            AudioPlayer.releasePlayer()
        }
        AudioNotification.createNotification(this@MainActivity, false, "")
    }

    /**
     * Playing state: whether more cards exist is checked once for the icon and again at click
     * time, because the queue can change in between. With nothing queued, the button closes the
     * player.
     */
    private fun resumePlayer() {
        binding.ivAudioPlay.setImageResource(R.drawable.ic_pause)
        binding.ivAudioNext.setImageResource(if (viewModel.hasMoreAudioCards()) R.drawable.ic_next_song else R.drawable.close_icon)
        binding.ivAudioNext.setOnClickListener {
            if (viewModel.hasMoreAudioCards()) {
                viewModel.playNextCard()
            }
            else {
                AudioPlayer.releasePlayer()
            }
        }
        AudioNotification.createNotification(this@MainActivity, true, "")
    }

    /**
     * Clearing the bar's click listener stops taps on a hidden bar from opening the player dialog.
     */
    private fun closePlayer() {
        binding.rlAudio.visibility = View.GONE
        binding.rlAudio.setOnClickListener(null)
        AudioNotification.dismissNotification(this)
    }

    /**
     * Listeners are cleared first, so rebuilding from goBack does not stack duplicate handlers.
     * Tab types addTab does not recognize are skipped, and the bar is hidden when one tab or none
     * remains.
     */
    private fun setupTabBar() {
        binding.tabLayout.removeAllTabs()
        binding.tabLayout.clearOnTabSelectedListeners()

        for (tab in NavigationConfig.getTabs()) {
            addTab(tab)
        }

        // hide tabs if there is only one tab to show
        binding.tabLayout.visibility = if (binding.tabLayout.tabCount <= 1) View.GONE else View.VISIBLE
        binding.tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        // A reselected tab is handled like a selected one, so tapping the current tab creates a
        // fresh fragment.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab's contentDescription carries its argument: a URL for webkit tabs and a
                // query for search.
                val fragment = createFragment(tab.tag.toString(), tab.contentDescription.toString())
                setFragment(fragment, tab.tag.toString())
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                val fragment = createFragment(tab.tag.toString(), tab.contentDescription.toString())
                setFragment(fragment, tab.tag.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

        })

        // TabLayout selects the first added tab while no listener is attached, so that tab's
        // fragment is created and shown here directly.
        val tab = binding.tabLayout.getTabAt(0)!!
        val fragment = createFragment(tab.tag.toString(), tab.contentDescription.toString())
        setFragment(fragment, tab.tag.toString())
    }

    /**
     * Maps a tag to a new fragment instance. foryousection, search and webkit use arg.toString(),
     * while sectionfeed needs an actual SectionTopic and otherwise shows the sections list
     * instead. Tags without a case, "home" included, produce HomeFragment.
     */
    private fun createFragment(tag: String, arg: Any = Unit): Fragment {
        return when(tag) {
            "articlehistory" -> {
                ArticleHistoryFragment()
            }
            "saved" -> {
                BookmarksFragment()
            }
            "eedition" -> {
                ListPbFragment()
            }
            "favorites" -> {
                FavoritesFragment()
            }
            "foryou" -> {
                ForYouFragment()
            }
            "foryousection" -> {
                FragmentForYouSection.newInstance(arg.toString())
            }
            "manageaccount" -> {
                ManageAccountFragment()
            }
            "manageweather" -> {
                ManageWeatherFragment()
            }
            "notificationslist" -> {
                NotificationsListFragment()
            }
            "profile" -> {
                ProfileFragment()
            }
            "readingexperience" -> {
                ReadingExperienceFragment()
            }
            "search" -> {
                SearchFragment.newInstance(arg.toString())
            }
            "sectionfeed" -> {
                if (arg is SectionTopic)
                    SectionFeedFragment.newInstance(arg)
                else SectionsFragment()
            }
            "sections" -> {
                SectionsFragment()
            }
            "textsettings" -> {
                TextSettingFragment()
            }
            "topicslist" -> {
                TopicsListFragment()
            }
            "webkit" -> {
                WebkitFragment.newInstance(arg.toString())
            }
            else -> {
                HomeFragment()
            }
        }
    }

    /**
     * Maps a config tab type to a tag, label and icon, with any URL stored in contentDescription.
     * An eedition tab with a URL becomes a webkit tab, and without one it opens the native edition
     * list. "for_you" is accepted as an alias. An unknown type leaves the tag null, so the tab is
     * not added.
     */
    private fun addTab(tab: TabSettings) {
        val t = binding.tabLayout.newTab()
        when (tab.type) {
            "eedition" -> {
                if (tab.url.isNotEmpty()) {
                    t.tag = "webkit"
                    t.text = tab.title
                    t.setIcon(R.drawable.edition_icon)
                    t.contentDescription = tab.url
                }
                else {
                    t.tag = "eedition"
                    t.text = tab.title
                    t.setIcon(R.drawable.edition_icon)
                }
            }
            "foryou", "for_you" -> {
                t.tag = "foryou"
                t.text = tab.title
                t.setIcon(R.drawable.ic_heart)
            }
            "home" -> {
                t.tag = "home"
                t.text = tab.title
                t.setIcon(R.drawable.home)
            }
            "profile" -> {
                t.tag = "profile"
                t.text = tab.title
                t.setIcon(R.drawable.ic_profile)
            }
            "saved" -> {
                t.tag = "saved"
                t.text = tab.title
                t.setIcon(R.drawable.bookmark_fill)
            }
            "search" -> {
                t.tag = "search"
                t.text = tab.title
                t.setIcon(R.drawable.search)
            }
            "sections" -> {
                t.tag = "sections"
                t.text = tab.title
                t.setIcon(R.drawable.list)
            }
            "webkit" -> {
                t.tag = "webkit"
                t.text = tab.title
                t.setIcon(R.drawable.ic_globe)
                t.contentDescription = tab.url
            }
        }
        if (t.tag != null) {
            binding.tabLayout.addTab(t)
        }
    }

    /**
     * For the search tab, the query is stored in contentDescription so the selection listener
     * passes it to SearchFragment. select() fires onTabSelected, or onTabReselected if the tab is
     * already current, and both replace the fragment.
     */
    private fun setFragment(tab: TabLayout.Tab, args: String) {
        if (tab.tag.toString() == "search") {
            tab.contentDescription = args
        }
        tab.select()
    }

    /**
     * The first tab whose tag matches is selected, and its listener performs the replace. Without
     * a matching tab, the fragment is built here with the original argument. Example: ("search",
     * "storm") with a search tab puts "storm" in the tab. Without a search tab, it pushes
     * SearchFragment.newInstance("storm").
     */
    fun setFragmentByTag(tag: String, args: Any = Unit) {
        for (i in 0 until binding.tabLayout.tabCount) {
            if (binding.tabLayout.getTabAt(i)?.tag != null && binding.tabLayout.getTabAt(i)?.tag!! == tag) {
                setFragment(binding.tabLayout.getTabAt(i)!!, args.toString())
                return
            }
        }

        val fragment = createFragment(tag, args)
        setFragment(fragment, tag)
    }

    /**
     * One-argument calls resolve to this overload, so they pass "" and search opens with an empty
     * query rather than Unit's text.
     */
    fun setFragmentByTag(tag: String) {
        setFragmentByTag(tag, "")
    }

    /**
     * The video player is released before any screen change. A tag that NavigationConfig does not
     * list as a tab is pushed on the back stack under "main". A tab tag first empties the whole
     * back stack, so the tab becomes the root.
     */
    private fun setFragment(fragment: Fragment, tag: String) {
        VideoPlayer.releasePlayer()
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.frMain, fragment, tag)
        if (!NavigationConfig.tabExists(tag)) {
            ft.addToBackStack("main")
        }
        else {
            // Each pop runs synchronously while the new transaction is still uncommitted, so the
            // replace lands on an empty stack.
            while (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        ft.commit()

        // The tag is recorded and the action bar refreshed even though the transaction is
        // committed asynchronously.
        currentFragmentTag = tag
        updateUI(tag)
    }

    /**
     * Everything is hidden first, then switched back on per tag, and later steps overwrite the
     * shared left icon. Example: on home, with home as a tab and no profile tab, the search icon
     * is set and then replaced by the profile icon.
     */
    private fun updateUI(fragmentTag: String) {
        removeActionMenuItems()
        // This can show a tab bar that setupTabBar hid for having only one tab.
        binding.tabLayout.visibility = if (fragmentTag == "readingexperience" || fragmentTag == "sectionfeed") View.GONE else View.VISIBLE
        if (!NavigationConfig.tabExists(fragmentTag)) {
            actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
            actionbarBinding.ivBackImgTop.setImageResource(R.drawable.back_detail_page)
            actionbarBinding.ivBackImgTop.setOnClickListener {
                goBack()
            }
        }

        if (fragmentTag == "foryou") {
            // On the For You screen, the action item opens the topics list.
            setActionMenuItem(View.OnClickListener {
                setFragmentByTag("topicslist")
            })
        }
        else if (fragmentTag == "home") {
            setHomeScreenIcons()
        }
        setProfileIconIfNeeded(fragmentTag)
    }

    private fun setActionMenuItem(clickListener: View.OnClickListener) {
        actionbarBinding.ivAction.visibility = View.VISIBLE
        actionbarBinding.ivAction.setOnClickListener(clickListener)
    }

    /**
     * A tap on the weather area prefers the native weather topic. Otherwise it uses weatherUrl: a
     * ".json" URL opens a section feed built from that URL, any other non-empty URL opens the
     * external web view, and an empty one does nothing.
     */
    private fun setHomeScreenIcons() {
        if (AppConfig.weatherBug) {
            actionbarBinding.llWeather.visibility = View.VISIBLE
            actionbarBinding.llWeather.setOnClickListener {
                AppConfig.nativeWeatherTopicIfExists?.let {
                    setFragmentByTag("sectionfeed", it)
                } ?: run {
                    val url = AppConfig.weatherUrl
                    if (url.isNotEmpty()) {
                        if (url.endsWith(".json")) {
                            setFragmentByTag("sectionfeed", SectionTopic(getString(R.string.weather), "", url))
                        } else {
                            ExternalWebViewActivity.create(this@MainActivity, url)
                        }
                    }
                }
            }
            updateWeatherIcon()
        }
        // Search takes the left slot on home, unless setProfileIconIfNeeded replaces it
        // afterwards.
        actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
        actionbarBinding.ivBackImgTop.setImageResource(R.drawable.search)
        actionbarBinding.ivBackImgTop.setOnClickListener {
            setFragmentByTag("search")
        }
    }

    /**
     * With no profile tab, the profile icon goes to the first of home, sections, eedition and
     * foryou that exists as a tab, and appears only while that screen is current. Example: with
     * sections and foryou tabs, only sections gets it, because that check returns before foryou is
     * reached.
     */
    private fun setProfileIconIfNeeded(fragmentTag: String) {
        if (NavigationConfig.tabExists("profile")) {
            return
        }

        if (NavigationConfig.tabExists("home")) {
            if (fragmentTag == "home") {
                setProfileIcon()
            }
            return
        }

        if (NavigationConfig.tabExists("sections")) {
            if (fragmentTag == "sections") {
                setProfileIcon()
            }
            return
        }

        if (NavigationConfig.tabExists("eedition")) {
            if (fragmentTag == "eedition") {
                setProfileIcon()
            }
            return
        }

        if (NavigationConfig.tabExists("foryou") && fragmentTag == "foryou") {
            setProfileIcon()
        }

    }

    private fun setProfileIcon() {
        actionbarBinding.ivBackImgTop.visibility = View.VISIBLE
        actionbarBinding.ivBackImgTop.setImageResource(R.drawable.ic_profile)
        actionbarBinding.ivBackImgTop.setOnClickListener {
            setFragmentByTag("profile")
        }
    }

    /**
     * All three action bar slots are hidden so updateUI starts from a blank bar.
     */
    private fun removeActionMenuItems() {
        actionbarBinding.ivAction.visibility = View.GONE
        actionbarBinding.ivBackImgTop.visibility = View.GONE
        actionbarBinding.llWeather.visibility = View.GONE
    }

    /**
     * Without a support action bar nothing here runs, and actionbarBinding stays unset.
     */
    private fun setupActionBar() {
        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundDrawable(ColorDrawable(CustomizationConfig.navBarBackgroundColor))
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setCustomView(R.layout.actionbar)
            // The OR keeps the existing display flags and adds the custom view flag.
            actionBar.setDisplayOptions(actionBar.displayOptions or ActionBar.DISPLAY_SHOW_CUSTOM)

            actionbarBinding = ActionbarBinding.bind(actionBar.customView)
            actionbarBinding.ivAction.visibility = View.GONE
            actionbarBinding.ivBackImgTop.visibility = View.GONE
            actionbarBinding.ivAction.setColorFilter(CustomizationConfig.navBarTextColor)
            actionbarBinding.ivBackImgTop.setColorFilter(CustomizationConfig.navBarTextColor)
            actionbarBinding.tvWeatherIcon.setTextColor(CustomizationConfig.navBarTextColor)
            actionbarBinding.tvTemperature.setTextColor(CustomizationConfig.navBarTextColor)
            ProfileConfig.loadHeader(actionbarBinding.ivLogo)
            updateWeatherIcon()
            window.statusBarColor = CustomizationConfig.navBarBackgroundColor
        }
    }

    /**
     * The first state that matches wins, so an activated tab gets the selected color and every
     * other tab the unselected one.
     */
    private fun getTabIconColorStateList(): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        val colors = intArrayOf(
            CustomizationConfig.getTabSelectedColor(),
            CustomizationConfig.getTabUnselectedColor()
        )
        return ColorStateList(states, colors)
    }

    /**
     * Each call adds an observer tied to the activity lifecycle. The first hourly entry counts as
     * the current hour, so 72 is shown as "72°". An empty list leaves the previous text in place.
     */
    private fun updateWeatherIcon() {
        viewModel.hourlyWeather.observe(this) { hourly ->
            if (hourly.isNotEmpty()) {
                val mostRecentHour = hourly[0]
                actionbarBinding.tvTemperature.text = String.format(Locale.getDefault(), "%d\u00b0", mostRecentHour.temperature)
                actionbarBinding.tvWeatherIcon.typeface = Utility.getInstance().getWeatherIconTypeface(this)
                actionbarBinding.tvWeatherIcon.text = WeatherIconClass.getWeatherIconInstance(this).getIcon(mostRecentHour.icon_code)
            }
        }
    }

    /**
     * Returns true when access is denied. A denied nag paywall shows an upgrade message, and any
     * other denial shows the full paywall in the restricted container. Allowed access that carries
     * a meter message shows that message and still returns false.
     */
    fun shouldShowPaywall(card: Card): Boolean {
        val paywall = verifyCard(card)
        if (!paywall.access) {
            if (paywall.isNagPaywall()) {
                Paywall.showUpgradeMessage(binding.clRestricted.root, paywall, card.uuid)
            }
            else {
                Paywall.showPaywall(binding.clRestricted.clRestricted, paywall, card.uuid, true)
            }
        }
        else if (!paywall.message.isNullOrEmpty()) {
            Paywall.showMeterMessage(binding.clRestricted.clRestricted, paywall)
        }
        return !paywall.access
    }

    /**
     * The keyboard is hidden first. With coarse location already granted, the lookup runs at once;
     * otherwise the permission launcher asks and continues on a grant.
     */
    fun updateLocation() {
        Utility.hideKeyboard(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findUserLocation()
        } else {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * The last known location is reverse-geocoded to one address. Its postal code is saved, used
     * to load weather and posted to the zipcode observers. Zero addresses changes nothing. An
     * exception or a failed location task shows the "unable to get location" dialog.
     */
    private fun findUserLocation() {
        LocationServices.getFusedLocationProviderClient(this).lastLocation.addOnCompleteListener {
            if (it.isSuccessful) {
                val geocoder = Geocoder(this, Locale.getDefault())
                try {
                    val addresses = geocoder.getFromLocation(it.result.latitude, it.result.longitude, 1)!!
                    if (addresses.size > 0) {
                        val zipcode = addresses[0].postalCode
                        Prefs.setZipcode(zipcode)
                        viewModel.loadWeather(zipcode!!)
                        viewModel.zipcode.postValue(zipcode)
                    }
                }
                catch (exc: Exception) {
                    DialogSimpleMessage.create(null, getString(R.string.unable_to_get_location), supportFragmentManager)
                    exc.printStackTrace()
                }
            }
            else {
                DialogSimpleMessage.create(null, getString(R.string.unable_to_get_location), supportFragmentManager)
            }
        }
    }

    /**
     * Nothing loads for ads-free users or when no launch ad unit is configured. A loaded app-open
     * ad is shown immediately over this activity with an empty content callback.
     */
    private fun fetchAd() {
        if (UserProfile.isAdsFreeExperience || AppConfig.launchAdUnit.isEmpty()) {
            return
        }

        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {}
                ad.show(this@MainActivity)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("AdError", "Failed to load: ${adError.message}")
            }
        }

        val request = AdRequest.Builder().build()
        AppOpenAd.load(this, AppConfig.launchAdUnit, request, loadCallback)
    }

    /**
     * Back is resolved in order. A visible restricted overlay is hidden, and the
     * reading-experience screen rebuilds the tab bar. Otherwise the back stack is popped, or the
     * activity finishes when the stack is empty. When the last entry is popped, setFragment does
     * not run, so the selected tab's UI is restored here. Example: home, then a pushed search
     * screen, then back runs updateUI("home") and pops.
     */
    private fun goBack() {
        if (binding.clRestricted.clRestricted.visibility == View.VISIBLE) {
            binding.clRestricted.clRestricted.visibility = View.GONE
        }
        else if (currentFragmentTag == "readingexperience") {
            setupTabBar()
        }
        else if (supportFragmentManager.backStackEntryCount > 0) {
            if (supportFragmentManager.backStackEntryCount == 1) {
                updateUI(binding.tabLayout.getTabAt(binding.tabLayout.selectedTabPosition)?.tag.toString())
            }
            Utility.hideKeyboard(this)
            supportFragmentManager.popBackStack()
        } else {
            this.finish()
        }
    }

    /**
     * System back uses the same logic as the action bar back arrow.
     */
    override fun onBackPressed() {
        goBack()
    }

    /**
     * Both players are released before super.onDestroy, while the activity is still a valid
     * context.
     */
    override fun onDestroy() {
        AudioPlayer.releasePlayer()
        VideoPlayer.releasePlayer()
        super.onDestroy()
    }

    /**
     * Video pauses whenever the activity is no longer visible.
     */
    override fun onStop() {
        VideoPlayer.pauseVideo()
        super.onStop()
    }

    /**
     * After one second, at most one pending prompt action is fired and its flag cleared, with an
     * article read taking priority over an e-edition read. lifecycleScope cancels the wait if the
     * activity is destroyed first.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            delay(1000)
            if (PromptConfig.articleRead) {
                PromptConfig.actionTriggered(PromptConfig.ACTION_ARTICLE_READ, this@MainActivity)
                PromptConfig.articleRead = false
            }
            else if (PromptConfig.eEditionRead) {
                PromptConfig.actionTriggered(PromptConfig.ACTION_E_EDITION_READ, this@MainActivity)
                PromptConfig.eEditionRead = false
            }
        }

        // Checked on every resume, so an ads-free state gained elsewhere hides the banner and
        // reloads the header on return.
        if (UserProfile.isAdsFreeExperience) {
            binding.includeAd.root.visibility = View.GONE
            ProfileConfig.loadHeader(actionbarBinding.ivLogo)
        }
    }

    /**
     * Any touch resets the view model's refresh timer.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        viewModel.resetRefreshTimer()
    }
}
