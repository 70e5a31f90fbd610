/*
 * Shows the home screen: a vertical list of feed blocks loaded by FeedViewModel, a horizontal
 * topic strip, and a live banner driven by the activity-scoped MainViewModel. onViewCreated binds
 * views, wires the scroll listener and topic taps, attaches observers, then asks FeedViewModel for
 * home data. Each new block list clears the refresh spinner and jumps back to the top. A refresh
 * can come from pull-to-refresh, the "headlines" topic, or an EventBus "refresh_data" string. The
 * EventBus registration in onViewCreated is paired with the unregister in onDestroyView.
 */
package com.callavia.android.feed.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.base.WebkitBottomDialog
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.FragmentHomeBinding
import com.callavia.android.db.Prefs
import com.callavia.android.feed.FeedViewModel
import com.callavia.android.feed.adapter.MainFeedAdapter
import com.callavia.android.foryou.adapter.HorizontalTopicsAdapter
import com.callavia.android.mainactivity.MainActivity
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment(R.layout.fragment_home) {

    private lateinit var binding: FragmentHomeBinding
    /**
     * Scoped to the activity, so its state is shared with the host and other fragments. It is
     * assigned at the start of onViewCreated, before any listener or observer can reach it.
     */
    private lateinit var mainViewModel: MainViewModel

    private val adapterFeed  = MainFeedAdapter()
    private val adapterTopics = HorizontalTopicsAdapter()
    private val viewModel: FeedViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentHomeBinding.bind(view)

        //other viewModels
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        //style UI
        binding.feed.swRefresh.setBackgroundColor(
            CustomizationConfig.getFeedBackgroundColor()
        )

        //refresh + recycler
        binding.feed.rvBlocks.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapterFeed
            setItemViewCacheSize(100)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Holds only the dy of the most recent onScrolled call. A positive value means the
                // last movement was toward the end of the list.
                private var deltaY: Int = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    deltaY = dy;
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // This is -1 when no item is fully visible or the layout manager is not
                    // linear.
                    val pos = (binding.feed.rvBlocks.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                    // Pull-to-refresh is allowed when the first item is fully visible, or when the
                    // last scroll moved toward the end and the list is idle or settling. For
                    // example, pos 0 enables it whatever deltaY is, while pos 5 with deltaY -12
                    // disables it.
                    binding.feed.swRefresh.isEnabled =
                        pos == 0 || (deltaY > 0 && (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING))

                    // Each time scrolling stops, the keyboard is hidden and both the feed video
                    // and the live video are paused.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE){
                        Utility.hideKeyboard(requireActivity())
                        VideoPlayer.pauseVideo()
                        mainViewModel.pauseLiveVideo()
                    }
                }
            })
        }

        //topics list
        binding.rvTopics.apply {
            setBackgroundColor(CustomizationConfig.navBarBackgroundColor)
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = adapterTopics
        }
        // A tag that is neither "headlines" nor "topic_settings" is matched by title against every
        // main section topic, and each match acts. A URL ending in ".json" opens an in-app section
        // feed, but only when the host is MainActivity; any other URL opens in an external web
        // view.
        adapterTopics.setListener { tag ->
            when (tag) {
                "headlines" -> refreshData()
                "topic_settings" -> {
                    (requireActivity() as MainActivity).setFragmentByTag("favorites")
                }
                else -> {
                    for (topic in AppConfig.mainSectionTopics) {
                        if (topic.title == tag) {
                            if (topic.getUrl().endsWith(".json")) {
                                val activity = activity
                                if (activity is MainActivity) {
                                    activity.setFragmentByTag("sectionfeed", topic)
                                }
                            } else {
                                ExternalWebViewActivity.create(requireActivity(), topic.getUrl())
                            }
                        }
                    }
                }
            }
        }

        //setup observers, refresh swipe and default call
        binding.feed.swRefresh.setOnRefreshListener { refreshData()}
        setObservers()
        viewModel.loadHomeData()

        AnalyticsCollector.sendSegmentScreenEvent("Home")
        AnalyticsCollector.sendScreenEvent("Home");
        // EventBus throws if the same subscriber registers twice, so this call must stay paired
        // with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun setObservers() {
        // MainViewModel receives each block list so it can decide whether weather data is needed.
        viewModel.blocks.observe(viewLifecycleOwner) { blocks ->
            binding.feed.swRefresh.setRefreshing(false)
            adapterFeed.setValues(blocks)
            binding.feed.rvBlocks.scrollToPosition(0)
            mainViewModel.loadWeatherIfNeeded(blocks, AppConfig.weatherBug)
        }

        // Null messages are ignored. consumeError is called after each shown toast so that a
        // handled message is not treated as new.
        viewModel.errorMessage.observe(viewLifecycleOwner) { msg ->
            msg?.let {
                binding.feed.swRefresh.setRefreshing(false)
                activity?.let { ctx ->
                    Toast.makeText(ctx, it, Toast.LENGTH_LONG).show()
                }
                viewModel.consumeError()
            }
        }

        // The emitted value is not used. Every emission re-reads AppConfig.alertBanner and either
        // shows or hides the banner.
        mainViewModel.showLiveBanner.observe(viewLifecycleOwner) {
            setLiveBanner()
        }
    }

    /**
     * The spinner is set here and cleared only by the blocks or errorMessage observers. This path
     * calls updateMainConfig rather than loadHomeData.
     */
    private fun refreshData(){
        binding.feed.swRefresh.setRefreshing(true)
        viewModel.updateMainConfig()

        val properties: (Builders.JsonObjectBuilder) -> Unit = { it.put("screen", "Home") }
        AnalyticsCollector.sendSegmentEvent(
            "User Refresh",
            Builders.buildJsonObject(properties)
        )
        AnalyticsCollector.sendScreenEvent("Home");
    }

    private fun setLiveBanner(){
        var showAlert = AppConfig.alertBanner.showLiveBanner();

        if(showAlert){
            binding.feed.liveBanner.root.visibility = View.VISIBLE
            val banner = AppConfig.alertBanner
            val lb = binding.feed.liveBanner

            lb.root.visibility = View.VISIBLE
            lb.ivLabel.setImageResource(if (banner.isAudio) R.drawable.ic_audio else R.drawable.ic_play)

            lb.tvMessage.setBackgroundColor(banner.backgroundColor)
            lb.tvMessage.setTextColor(banner.textColor)
            lb.ivLabel.setColorFilter(banner.labelTextColor)
            lb.tvLabel.setTextColor(banner.labelTextColor)
            lb.tvLabel.setBackgroundColor(banner.labelBackgroundColor)
            lb.tvMessage.setText(banner.text)
            // When labelText is empty, the label keeps whatever text it already has.
            if(banner.labelText.isNotEmpty()){
                lb.tvLabel.setText(banner.labelText)
            }
            lb.root.setOnClickListener {
                WebkitBottomDialog.create(banner.liveStreamUrl, requireActivity().supportFragmentManager)
            }
        } else {
            binding.feed.liveBanner.root.visibility = View.GONE
        }
    }

    private fun updateTopics(){
        // The strip's visibility follows a stored preference. It runs from onResume, so a change
        // made on the favorites screen shows when the user returns.
        if (Prefs.shouldShowFavoritesSlider()) {
            binding.rvTopics.visibility = View.VISIBLE
            adapterTopics.setValues(mainViewModel.getFavoriteTopics())
        } else {
            binding.rvTopics.visibility = View.GONE
        }
    }

    override fun onPause() {
        // The live video is paused whenever the fragment leaves the foreground, not only when
        // scrolling stops.
        mainViewModel.pauseLiveVideo()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        updateTopics()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Other strings are ignored. A refresh request is dropped while VideoPlayer is playing, so
        // the feed is not reset under the user's video.
        if ("refresh_data" == event) {
            if (!VideoPlayer.isPlaying()) {
                refreshData()
            }
        }
    }
}
