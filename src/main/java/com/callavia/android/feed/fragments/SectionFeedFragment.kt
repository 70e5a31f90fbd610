/*
 * Shows one section's feed. Blocks load from the selected topic's URL through FeedViewModel into a
 * vertical list, and a horizontal sub-section bar may appear beside it. The activity-scoped
 * MainViewModel drives video pausing, weather loading and the live banner. onViewCreated binds the
 * views, wires the list and refresh controls, registers observers and subscribes to EventBus.
 * onResume then calls loadData, which starts the spinner and requests data; the blocks or error
 * observer stops it. mainTopic must be set through newInstance before the view is created, and
 * selectedTopic starts as mainTopic and changes only through sub-section taps.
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
import com.callavia.android.databinding.FragmentSectionFeedBinding
import com.callavia.android.db.Prefs
import com.callavia.android.feed.FeedViewModel
import com.callavia.android.feed.adapter.MainFeedAdapter
import com.callavia.android.feed.adapter.SubSectionAdapter
import com.callavia.android.mainactivity.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.utilities.Utility
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint
class SectionFeedFragment : Hilt_SectionFeedFragment(R.layout.fragment_section_feed) {

    private lateinit var binding: FragmentSectionFeedBinding
    /**
     * Assigned only in newInstance and never changed afterwards; it is always the first entry of
     * the sub-section bar.
     */
    private lateinit var mainTopic: SectionTopic
    private lateinit var mainViewModel: MainViewModel

    /**
     * Topic whose feed is shown; loadData reads it for the request URL and the screen event name.
     */
    var selectedTopic: SectionTopic? = null

    /**
     * Both adapters are created with the fragment instance, not with its view, so they keep their
     * data across view recreation.
     */
    private val adapterFeed = MainFeedAdapter()
    private val adapterSubSections = SubSectionAdapter()

    private val viewModel: FeedViewModel by viewModels()


    companion object {
        fun newInstance(topic: SectionTopic): SectionFeedFragment {
            val sectionFeedFragment = SectionFeedFragment()
            sectionFeedFragment.mainTopic = topic
            return sectionFeedFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentSectionFeedBinding.bind(view)
        // Activity scope means this MainViewModel instance is the one the activity and its other
        // fragments also get.
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        selectedTopic = mainTopic
        binding.rvSubSections.visibility = View.GONE
        binding.rvSubSections.setBackgroundColor(CustomizationConfig.navBarBackgroundColor)

        binding.feed.rvBlocks.layoutManager = LinearLayoutManager(requireContext())
        binding.feed.rvBlocks.adapter = adapterFeed
        binding.feed.rvBlocks.setItemViewCacheSize(100)
        binding.feed.rvBlocks.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Last vertical delta from onScrolled; positive means the list moved toward its end.
            // With the first fully visible item at 3, deltaY 12 and state IDLE, refresh is
            // enabled; with deltaY -5 it is disabled; with no fully visible item the position is
            // -1.
            private var deltaY = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                deltaY = dy
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val position = (binding.feed.rvBlocks.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1
                // Pull-to-refresh only when the list is at its top or scrolling down
                binding.feed.swRefresh.isEnabled = position == 0 || (deltaY > 0 && (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE))
                // Each time scrolling stops, the keyboard is hidden, focus moves to the refresh
                // layout and both the regular and live players are paused.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Utility.hideKeyboard(requireActivity())
                    binding.feed.swRefresh.requestFocus()
                    VideoPlayer.pauseVideo()
                    mainViewModel.pauseLiveVideo()
                }
            }
        })
        // The Segment event's screen property reads "Section: " plus the title, giving "Section:
        // null" when no topic is selected.
        binding.feed.swRefresh.setOnRefreshListener {
            loadData()
            AnalyticsCollector.sendSegmentEvent("User Refresh", Builders.buildJsonObject { it.put("screen", "Section: ${selectedTopic?.title}") })
        }

        setObservers()
        EventBus.getDefault().register(this)
    }

    private fun setObservers() {
        viewModel.blocks.observe(viewLifecycleOwner) {
            binding.feed.swRefresh.isRefreshing = false
            binding.feed.swRefresh.setBackgroundColor(CustomizationConfig.getFeedBackgroundColor())
            adapterFeed.setValues(it)
            // Every delivered list resets the scroll to the top, including reloads from refresh,
            // resume and the EventBus message.
            binding.feed.rvBlocks.scrollToPosition(0)
            mainViewModel.loadWeatherIfNeeded(it, false)

            // The bar is rebuilt only while the main topic is selected, so after switching to a
            // sub-topic its items and listener stay as they were.
            if (mainTopic == selectedTopic) {
                val sectionTopics = AppConfig.sectionTopics.toMutableList()
                // Example: sectionTopics [A, B], mainSectionTopics [A, C], mainTopic D gives a
                // visible bar listing [D, A, B]; if sectionTopics held D or both A and C, the bar
                // is hidden.
                if (sectionTopics.containsAll(AppConfig.mainSectionTopics) == false && sectionTopics.contains(mainTopic) == false) {
                    binding.rvSubSections.visibility = View.VISIBLE
                    binding.rvSubSections.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                    binding.rvSubSections.adapter = adapterSubSections
                    // toMutableList made a new list, so inserting mainTopic here leaves
                    // AppConfig.sectionTopics unchanged.
                    sectionTopics.add(0, mainTopic)
                    adapterSubSections.setValues(sectionTopics)
                    adapterSubSections.setListener { topic ->
                        if (topic != selectedTopic) {
                            // Only URLs containing ".json" load into this feed, and only they
                            // become selectedTopic, set before loading because loadData reads it
                            // for the URL and the screen event; any other URL opens in an external
                            // web view and the feed keeps its topic.
                            if (topic.getUrl().contains(".json") == true) { selectedTopic = topic; loadData() } else ExternalWebViewActivity.create(requireContext(), topic.getUrl())
                        }
                    }
                } else {
                    binding.rvSubSections.visibility = View.GONE
                }
            }
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            // Null messages are ignored; when there is no activity the toast is skipped but the
            // spinner still stops and consumeError still runs.
            it?.let { message ->
                binding.feed.swRefresh.isRefreshing = false
                activity?.let { ctx -> Toast.makeText(ctx, message, Toast.LENGTH_LONG).show() }
                viewModel.consumeError()
            }
        }

        mainViewModel.showLiveBanner.observe(viewLifecycleOwner) {
            setLiveBanner()
        }
    }

    /**
     * The spinner starts even when selectedTopic is null; then no request is made and the screen
     * event reads "Topic: null".
     */
    internal fun loadData() {
        binding.feed.swRefresh.isRefreshing = true
        selectedTopic?.let { viewModel.loadSectionData(it.getUrl()) }
        AnalyticsCollector.sendScreenEvent("Topic: ${selectedTopic?.title}")
    }

    private fun setLiveBanner() {
        // The banner is read from AppConfig each time, so showLiveBanner only triggers a re-read
        // and its value is not used.
        val banner = AppConfig.alertBanner
        val showLiveBanner = banner.showLiveBanner()
        if (showLiveBanner) {
            binding.feed.liveBanner.root.visibility = View.VISIBLE
            binding.feed.liveBanner.root.visibility = View.VISIBLE
            binding.feed.liveBanner.ivLabel.setImageResource(if (banner.isAudio) R.drawable.ic_audio else R.drawable.ic_play)
            binding.feed.liveBanner.tvMessage.setBackgroundColor(banner.backgroundColor)
            binding.feed.liveBanner.tvMessage.setTextColor(banner.textColor)
            binding.feed.liveBanner.ivLabel.setColorFilter(banner.labelTextColor)
            binding.feed.liveBanner.tvLabel.setTextColor(banner.labelTextColor)
            binding.feed.liveBanner.tvLabel.setBackgroundColor(banner.labelBackgroundColor)
            binding.feed.liveBanner.tvMessage.text = banner.text
            // An empty labelText leaves the label's existing text in place.
            if (banner.labelText.isNotEmpty()) {
                binding.feed.liveBanner.tvLabel.text = banner.labelText
            }
            binding.feed.liveBanner.root.setOnClickListener {
                WebkitBottomDialog.create(banner.liveStreamUrl, requireActivity().supportFragmentManager)
            }
        } else {
            binding.feed.liveBanner.root.visibility = View.GONE
        }
    }

    override fun onPause() {
        // Before the fragment pauses, AppConfig is reset from the stored main configuration, which
        // is what setLiveBanner and the sub-section check read.
        AppConfig.setConfiguration(Prefs.getMainConfig())
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first show after onViewCreated and on every return, so the feed reloads on
        // each resume.
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so onMessageEvent is called only while
        // the view exists.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: String) {
        // A reload is skipped while VideoPlayer reports playing, because it would replace the
        // adapter's values and scroll to the top.
        if ("refresh_data" == message) {
            if (VideoPlayer.isPlaying() == false) loadData()
        }
    }
}
