/*
 * Builds the For You screen: a feed for the recommended topic and for each saved section, a
 * daily-top strip, a favorites topic slider and a recent-bookmarks strip. onResume drives the
 * refresh. getItems resets the per-topic adapters and counts, then starts one request per topic
 * and one per followed author, and each request raises requestCount. Every success or failure
 * calls loadingFinished. When the counter reaches zero, the progress bar hides and the daily-top
 * and author rows are built from everything loaded. The topic picked in DialogForYouTopics chooses
 * which adapter the main list shows. showMoreIfNeeded offers a link to the full section when the
 * server total exceeds 16.
 */
package com.callavia.android.foryou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.ExternalWebViewActivity;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.databinding.FragmentForYouBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.foryou.adapter.BookmarkHorizontalAdapter;
import com.callavia.android.foryou.adapter.DailyTopAdapter;
import com.callavia.android.foryou.adapter.ForYouAdapter;
import com.callavia.android.foryou.adapter.HorizontalTopicsAdapter;
import com.callavia.android.mainactivity.MainActivity;
import com.callavia.android.mainactivity.MainViewModel;
import com.callavia.android.mainactivity.model.Search;
import com.callavia.android.mainactivity.model.SearchItem;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.sections.model.SectionTopic;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Utility;
import com.callavia.android.utilities.WeatherIconClass;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class ForYouFragment extends Fragment {
    private MainViewModel mainViewModel;

    /**
     * Server-reported total per topic key, set to 0 when a load starts and compared against the 16
     * items fetched here in showMoreIfNeeded.
     */
    private final HashMap<String, Integer> counts = new HashMap<String, Integer>();
    /**
     * One feed adapter per topic key. getItems replaces them all on each resume, which is also how
     * loadItems recognizes responses from an earlier load.
     */
    private final HashMap<String, ForYouAdapter> adapters = new HashMap<String, ForYouAdapter>();
    private final DailyTopAdapter adapterTop = new DailyTopAdapter();
    /**
     * Count of requests still pending across sections and authors; it is raised before each
     * request and lowered in loadingFinished.
     */
    private int requestCount = 0;

    /**
     * Pool of every item returned by the section feeds, used for the daily-top choice; an item can
     * appear more than once when section feeds overlap.
     */
    private final List<SearchItem> allItems = new ArrayList<>();
    /**
     * Not final because setFollowedAuthors reassigns it to a trimmed sublist.
     */
    private List<SearchItem> authorItems = new ArrayList<>();
    private FragmentForYouBinding binding;
    private String selectedTopic = "";
    private final HorizontalTopicsAdapter adapterTopics = new HorizontalTopicsAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentForYouBinding.inflate(inflater, container, false);
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        if (ProfileConfig.INSTANCE.showYourStoriesMarketing()) {
            binding.ivHeart.setVisibility(View.VISIBLE);
            binding.tvSun.setVisibility(View.INVISIBLE);
        } else {
            binding.tvSun.setTypeface(Utility.getInstance().getWeatherIconTypeface(requireContext()));
            binding.tvSun.setText(WeatherIconClass.getWeatherIconInstance(requireContext()).getIcon("clear"));
        }
        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getFeedBackgroundColor());
        CustomizationConfig.INSTANCE.setSelectedColors(binding.bSelect);
        binding.vAccentSection.setBackgroundColor(CustomizationConfig.INSTANCE.getBlockAccentColor());
        binding.vAccentSection.setVisibility(CustomizationConfig.INSTANCE.getBlockAccentBarVisibility());
        binding.rvForYou.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvTopStories.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        binding.rvTopStories.setAdapter(adapterTop);
        binding.rvTopics.setBackgroundColor(CustomizationConfig.INSTANCE.getNavBarBackgroundColor());
        binding.rvTopics.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        binding.rvTopics.setAdapter(adapterTopics);
        // "headlines" and "topic_settings" switch tabs. Any other value is matched against the
        // main section titles: a URL ending in .json opens as an in-app section feed, and any
        // other URL opens in an external web view.
        adapterTopics.setListener((t) -> {
            if (t.equals("headlines")) {
                ((MainActivity)requireActivity()).setFragmentByTag("home");
            } else if (t.equals("topic_settings")) {
                ((MainActivity)requireActivity()).setFragmentByTag("favorites");
            } else {
                for (SectionTopic topic : AppConfig.INSTANCE.getMainSectionTopics()) {
                    if (topic.getTitle().equals(t)) {
                        if (topic.getUrl().endsWith(".json")) {
                            if (requireActivity() instanceof MainActivity) {
                                ((MainActivity) binding.getRoot().getContext()).setFragmentByTag("sectionfeed", topic);
                            }
                        } else {
                            ExternalWebViewActivity.create(requireActivity(), topic.getUrl());
                        }
                    }
                }
            }
            return null;
        });

        // Starting on recommended means the first onResume finds an adapter under that key. The
        // choice survives later resumes because getItems recreates adapters under the same keys.
        selectedTopic = "recommended";
        binding.tvCurrentSection.setOnClickListener(v -> {
            // The dialog gets the header's top offset and the current selection. Its callback
            // swaps the list to that topic's adapter, relabels the header and recomputes the more
            // link.
            DialogForYouTopics.create(Utility.getRelativeTop(binding.tvCurrentSection), selectedTopic, getParentFragmentManager(), t -> {
                selectedTopic = t;
                binding.tvCurrentSection.setText(ProfileConfig.getTopicLabel(requireContext(), t));
                binding.rvForYou.setAdapter(adapters.get(selectedTopic));
                showMoreIfNeeded();
            });
        });
        AnalyticsCollector.sendScreenEvent("For You");
        return binding.getRoot();
    }

    private void showMoreIfNeeded() {
        // containsKey avoids unboxing a missing count. For example, a total of 40 shows the link,
        // while 16 or fewer hides it, since this screen already lists up to 16.
        if (counts.containsKey(selectedTopic) && counts.get(selectedTopic) > 16) {
            binding.tvMore.setVisibility(View.VISIBLE);
            binding.tvMore.setText(String.format(Locale.getDefault(), getString(R.string.view_more_stories_in_s), ProfileConfig.getTopicLabel(requireContext(), selectedTopic)));
            binding.ivMore.setVisibility(View.VISIBLE);
            binding.tvMore.setOnClickListener(v -> ((MainActivity)requireActivity()).setFragmentByTag("foryousection", selectedTopic));
            binding.ivMore.setOnClickListener(v -> ((MainActivity)requireActivity()).setFragmentByTag("foryousection", selectedTopic));
        } else {
            binding.tvMore.setVisibility(View.GONE);
            binding.ivMore.setVisibility(View.GONE);
        }
    }

    private void updateTopics() {
        // The slider shows only when the preference is on and at least one section is saved.
        if (Prefs.shouldShowFavoritesSlider() && !Prefs.getForYouSections().isEmpty()) {
            binding.rvTopics.setVisibility(View.VISIBLE);
            adapterTopics.setValues(mainViewModel.getFavoriteTopics());
        } else {
            binding.rvTopics.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTopics();
        // With no saved sections, a placeholder and its button both lead to the topics list.
        if (Prefs.getForYouSections().isEmpty()) {
            binding.llPlaceholder.setVisibility(View.VISIBLE);
            binding.llPlaceholder.setOnClickListener(v -> ((MainActivity)requireActivity()).setFragmentByTag("topicslist"));
            binding.bSelect.setOnClickListener(v -> ((MainActivity)requireActivity()).setFragmentByTag("topicslist"));
        } else {
            binding.llPlaceholder.setVisibility(View.GONE);
        }
        // getItems must run first so that adapters holds the fresh adapter for selectedTopic
        // before it is attached.
        getItems();
        binding.rvForYou.setAdapter(adapters.get(selectedTopic));
        if (DbUtil.getBookmarks().isEmpty()) {
            binding.clBookmarks.setVisibility(View.GONE);
        } else {
            binding.clBookmarks.setVisibility(View.VISIBLE);
            binding.vAccentBookmarks.setBackgroundColor(CustomizationConfig.INSTANCE.getBlockAccentColor());
            binding.vAccentBookmarks.setVisibility(CustomizationConfig.INSTANCE.getBlockAccentBarVisibility());
            List<Bookmark> allBookmarks = DbUtil.getBookmarks();
            // Keeps the last eight bookmarks in list order and then reverses them; for example,
            // with 12 bookmarks, entries 4 to 11 are kept and entry 11 is shown first.
            if (allBookmarks.size() > 8) {
                allBookmarks = allBookmarks.subList(allBookmarks.size() - 8, allBookmarks.size());
            }
            Collections.reverse(allBookmarks);
            binding.rvBookmarks.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
            binding.rvBookmarks.setAdapter(new BookmarkHorizontalAdapter(allBookmarks));
        }
    }

    private void getItems() {
        // Everything from the previous refresh is cleared, so the counts, adapters and item pools
        // describe only this batch.
        allItems.clear();
        authorItems.clear();
        counts.clear();
        adapters.clear();
        counts.put("recommended", 0);
        adapters.put("recommended", new ForYouAdapter());
        loadItems("recommended");
        for (String section : Prefs.getForYouSections()) {
            counts.put(section, 0);
            adapters.put(section, new ForYouAdapter());
            loadItems(section);
        }
        // Author requests share requestCount, so the completion step waits for them too.
        for (String id : Prefs.getFollowedAuthors()) {
            loadAuthorItems(id);
        }
    }

    private void loadingFinished() {
        --requestCount;
        // Only the request that brings the counter to zero triggers the daily-top and author work,
        // whichever request returns last.
        if (requestCount == 0) {
            binding.progressBar.setVisibility(View.GONE);
            setDailyTop();
            setFollowedAuthors();
        }
    }

    private void setFollowedAuthors() {
        if (!authorItems.isEmpty()) {
            // Newest first. The millisecond difference is divided by 1000 before the int cast, so
            // items dated within the same second compare equal.
            Collections.sort(authorItems, (o1, o2) -> (int) ((o2.getDate().getTime() - o1.getDate().getTime()) / 1000L));
            // Keeps the eight newest; the result is a sublist view of the sorted list.
            if (authorItems.size() > 8) {
                authorItems = authorItems.subList(0, 8);
            }
            // Every topic adapter, recommended included, receives the same author items.
            for (ForYouAdapter adapter : adapters.values()) {
                adapter.addAuthorsElement(authorItems);
            }
        }
    }

    /**
     * The top ids live in Prefs between runs. The loaded pool is filtered to those ids, and the
     * set is topped up when too few of them are found.
     */
    private void setDailyTop() {
        // Pick a new random set of top items that differs from the previous one
        if (Prefs.shouldUpdateTopItems()) {
            Collections.shuffle(allItems);
            final Set<String> topItems = new HashSet<>();
            for (SearchItem item : allItems) {
                if (!Prefs.getTopItems().contains(item.id) && topItems.size() < Prefs.getTopItemsCount()) {
                    topItems.add(item.id);
                }
                if (topItems.size() == Prefs.getTopItemsCount()) break;
            }
            Prefs.setTopItems(topItems);
            Prefs.setTopLastUpdate(System.currentTimeMillis());
        }
        final List<SearchItem> items = new ArrayList<>();
        for (SearchItem item : allItems) {
            // An item reached through several sections is added only once, per SearchItem
            // equality.
            if (Prefs.getTopItems().contains(item.id) && !items.contains(item)) {
                items.add(item);
            }
        }
        // Example with a count of 5: if only 3 stored ids appear among the loaded items, 2 random
        // items outside the stored set are added to fill the strip.
        if (items.size() < Prefs.getTopItemsCount()) {
            Collections.shuffle(allItems);
            for (SearchItem item : allItems) {
                if (!Prefs.getTopItems().contains(item.id) && items.size() < Prefs.getTopItemsCount()) {
                    items.add(item);
                }
                if (items.size() == Prefs.getTopItemsCount()) break;
            }
            final Set<String> topItems = new HashSet<>();
            for (SearchItem item : items) {
                topItems.add(item.id);
            }
            // The stored set becomes exactly what is shown, so a later load finds all of them. The
            // update time is left unchanged here.
            Prefs.setTopItems(topItems);
        }
        adapterTop.setItems(items);
    }

    /**
     * Asks for the first page with the arguments 0 and 16; that 16 matches the threshold used in
     * showMoreIfNeeded.
     */
    private void loadItems(String title) {
        // Captured at request time, so the response can compare it against the adapter currently
        // stored for this title.
        final ForYouAdapter adapter = adapters.get(title);
        ++requestCount;
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getForYouItem(title, 0, 16, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new GsonBuilder().create();
                Search search = gson.fromJson(String.valueOf(response), Search.class);
                // The adapter is the one getItems created before this request started; a response
                // from an earlier load whose adapter has since been replaced is dropped.
                if (adapters.get(title) != adapter) {
                    // A dropped response still lowers the counter, so the batch can complete.
                    loadingFinished();
                    return;
                }
                adapter.addItems(search.items);
                allItems.addAll(search.items);
                // counts is written after loadingFinished, so this topic's total is updated just
                // after any daily-top pass that this response triggers.
                loadingFinished();
                counts.put(title, search.total);
                // Refreshes only while the list has an adapter and the fragment has a context,
                // which getString and requireContext in showMoreIfNeeded need.
                if (binding.rvForYou.getAdapter() != null && getContext() != null) {
                    binding.rvForYou.getAdapter().notifyDataSetChanged();
                    showMoreIfNeeded();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // Failure also counts as finished, so one failed topic does not keep the progress
                // bar showing.
                loadingFinished();
            }
        });
    }

    private void loadAuthorItems(String id) {
        ++requestCount;
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getAssetsForAuthor(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Gson gson = new GsonBuilder().create();
                Search search = gson.fromJson(String.valueOf(response), Search.class);
                // Responses from several authors are merged, and an item already present (by
                // equals) is skipped.
                for (SearchItem item : search.items) {
                    if (!authorItems.contains(item)) {
                        authorItems.add(item);
                    }
                }
                loadingFinished();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                loadingFinished();
            }
        });
    }
}
