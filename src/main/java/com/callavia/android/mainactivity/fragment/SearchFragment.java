/*
 * Runs a search screen that fetches results page by page from APIService and appends them to a
 * list. A query can come from the SearchView, from voice input, from the filter dialog or from the
 * fragment argument. searchItems, lastItem, totalItems and searchGeneration are shared by
 * performSearch, its response handler, the scroll listener and the asset-type tab adapter.
 * performSearch(true) clears the results and bumps the generation so that older successful
 * responses are dropped. performSearch(false) asks for the next page, using the current result
 * count as the offset. The first search starts when the selected tab row is bound, not in
 * onViewCreated.
 */
package com.callavia.android.mainactivity.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.segment.analytics.kotlin.core.compat.Builders;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentSearchBinding;
import com.callavia.android.databinding.ItemSearchTypeBinding;
import com.callavia.android.mainactivity.adapter.SearchAdapter;
import com.callavia.android.mainactivity.model.Search;
import com.callavia.android.mainactivity.model.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener,
        SearchAdapter.SearchClickListener {
    /**
     * Bundle key under which newInstance stores the initial query and onViewCreated reads it back.
     */
    private static final String QUERY = "query";

    private FragmentSearchBinding binding;
    private SearchAdapter adapter;
    /**
     * Results gathered across pages; a response adds only items the list does not already contain.
     */
    private final List<SearchItem> searchItems = new ArrayList<>();
    private final List<AssetType> assetTypes = new ArrayList<>();
    /**
     * API value of the selected tab, sent as "t". The "All" tab has an empty value, so no type
     * filter is sent for it.
     */
    private String typeSelected = "article";

    /**
     * Number of results held, sent as the "o" offset. The scroll listener uses it to tell when the
     * last loaded row is in view.
     */
    private int lastItem = 0;
    /**
     * Total reported by the server. When it equals lastItem, paging stops; before any response
     * both are 0, so performSearch(false) returns at once.
     */
    private int totalItems = 0;
    /**
     * Counter bumped on each new search; a response whose captured value no longer matches is
     * ignored.
     */
    private int searchGeneration = 0;
    /**
     * Reset on each view creation so that binding the selected tab starts exactly one initial
     * search.
     */
    private boolean initialSearchDone = false;

    /**
     * Sent lowercased as "s" unless RELEVANCE; the filter dialog can replace it along with order
     * and the dates.
     */
    private SortBy sortBy = SortBy.START_TIME;
    private Order order = Order.DESC;
    /**
     * Empty means no bound; only non-empty dates are sent, as "d1" and "d2".
     */
    private String dateFrom = "";
    private String dateTo = "";

    public SearchFragment() {
    }

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        // The literal "Search" is not stored, so no query is submitted automatically for it.
        if (!query.equals("Search"))
            args.putString(QUERY, query);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // appearance setup
        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());

        binding.searchView.setOnQueryTextListener(this);
        binding.ivSpeak.setColorFilter(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.ivFilters.setColorFilter(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvCount.setTextColor(AppConfig.INSTANCE.getDefaultAccentColor());
        binding.ivSpeak.setOnClickListener(v -> startVoiceRecognitionActivity());
        AnalyticsCollector.sendSegmentScreenEvent("Search");

        // asset types setup
        assetTypes.clear();
        // Cleared and reset here because a new view rebuilds the tabs, and the next bind of the
        // selected tab must search again.
        initialSearchDone = false;
        // The empty value makes performSearch leave out the "t" parameter.
        assetTypes.add(new AssetType(getString(R.string.all), ""));
        assetTypes.add(new AssetType(getString(R.string.articles), "article"));
        assetTypes.add(new AssetType(getString(R.string.videos), "video"));
        assetTypes.add(new AssetType(getString(R.string.audio), "audio"));
        assetTypes.add(new AssetType(getString(R.string.collections), "collection"));
        assetTypes.add(new AssetType(getString(R.string.images), "image"));

        // search results setup
        binding.rvAssetTypes.setLayoutManager(new LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvAssetTypes.setAdapter(new AssetTypeAdapter());
        binding.rvSearchItems.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchAdapter(getActivity());
        adapter.listener = this;
        binding.rvSearchItems.setAdapter(adapter);

        // add pagination
        binding.rvSearchItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvSearchItems.getLayoutManager();
                if (layoutManager != null) {
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Loads the next page once the last loaded row is fully visible. For example,
                    // with 20 rows loaded, row 19 coming into view calls performSearch(false) with
                    // offset 20.
                    if (lastPosition == lastItem - 1) {
                        performSearch(false);
                    }
                }
            }
        });

        // add filters
        binding.ivFilters.setOnClickListener(v -> {
            // The callback stores the new sort, order and dates, then submits the query. That
            // reaches onQueryTextSubmit, which restarts from the first page with the new filters.
            DialogSearchFilters.show(
                    getChildFragmentManager(),
                    binding.searchView.getQuery().toString(),
                    sortBy,
                    order,
                    dateFrom,
                    dateTo,
                    (newQuery, newSortBy, newOrder, newDateFrom, newDateTo) -> {
                        sortBy = newSortBy;
                        order = newOrder;
                        dateFrom = newDateFrom;
                        dateTo = newDateTo;
                        binding.searchView.setQuery(newQuery, true);
                    });
        });

        // perform search for query arg
        if (getArguments() != null
                && getArguments().containsKey(QUERY)) {
            // Submitting here goes through onQueryTextSubmit. The tab bind also calls
            // performSearch(true), and whichever runs later bumps the generation and supersedes
            // the other.
            binding.searchView.setQuery(getArguments().getString(QUERY), true);
        }

        AnalyticsCollector.sendScreenEvent("Search");
    }

    /**
     * With isInit the list, counters and display are reset first; otherwise it returns when every
     * result is already loaded. For example, 40 loaded of 40 total stops, while 40 of 45 fetches
     * from offset 40.
     */
    public void performSearch(boolean isInit) {
        String queryString = binding.searchView.getQuery().toString();
        if (isInit) {
            searchItems.clear();
            lastItem = 0;
            totalItems = 0;
            // Makes any request still in flight stale, so its success handler discards its items.
            searchGeneration++;
            // Clears the shown list at once and shows a count of 0 until the response arrives.
            updateAdapter();
        } else if (totalItems == lastItem) {
            return;
        }

        AnalyticsCollector.sendSegmentEvent(
            "Products Searched",
            Builders.buildJsonObject(jsonObjectBuilder -> {
                jsonObjectBuilder.put("query", queryString);
            }));

        // prepare params for the api call
        RequestParams rp = new RequestParams();
        // The query is sent even when empty. The remaining parameters carry sort, order, offset,
        // type and the date range.
        rp.put("q", queryString);
        if (sortBy != SortBy.RELEVANCE) {
            rp.put("s", sortBy.name().toLowerCase());
        }
        rp.put("sd", order.name().toLowerCase());
        // The offset is the number of results already held, so each page continues where the list
        // ends.
        rp.put("o", String.valueOf(lastItem));
        if (!typeSelected.isEmpty()) {
            rp.put("t", typeSelected);
        }
        if (!dateFrom.isEmpty()) {
            rp.put("d1", dateFrom);
        }
        if (!dateTo.isEmpty()) {
            rp.put("d2", dateTo);
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        // Captured so the handler can compare it with the field once the response arrives.
        final int generation = searchGeneration;
        APIService.search(rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A newer search has started, so this page is dropped; the progress bar is left to
                // the newer request.
                if (generation != searchGeneration) {
                    return;
                }
                binding.progressBar.setVisibility(View.GONE);
                Log.d("search", response.toString());

                // put response into our model
                Gson gson = new GsonBuilder().create();
                // The JSON is reparsed from its string form into the Search model, whose items and
                // total are used below.
                Search search = gson.fromJson(String.valueOf(response), Search.class);

                // appends item if it isn't already in the list
                for (SearchItem item : search.items) {
                    if (!searchItems.contains(item)) {
                        searchItems.add(item);
                    }
                }

                // lastItem follows the deduplicated list size, and totalItems the server total.
                // For example, after two pages of 20 with a total of 45, the values are 40 and 45.
                lastItem = searchItems.size();
                totalItems = search.total;

                if (!queryString.isEmpty()) {  // to avoid log empty search in product list viewed

                    // Filled inside the event's builder lambda and read after the event call, so
                    // it holds the ids only once that lambda has run.
                    StringBuilder contentListBuilder = new StringBuilder();
                    AnalyticsCollector.sendSegmentEvent(
                        "Product List Viewed",
                        Builders.buildJsonObject(jsonObjectBuilder -> {
                        JSONArray products = new JSONArray();
                        try {
                            // Lists every accumulated result, not just the new page, with position
                            // equal to the index in the whole list.
                            for (int i = 0; i < searchItems.size(); i++) {
                                SearchItem item = searchItems.get(i);

                                JSONObject product = new JSONObject();

                                product.put("product_id", item.id);
                                product.put("name", item.title);
                                product.put("url", item.preview_url);
                                product.put("position", i);
                                product.put("image_url", item.preview_url);
                                product.put("quantity", 0);
                                product.put("category", "editorial");
                                product.put("price", 0.01);
                                product.put("brand", "");
                                product.put("currency", "");

                                products.put(product);
                                contentListBuilder.append(item.id).append(",");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jsonObjectBuilder.put("list_id", "search_results");
                        jsonObjectBuilder.put("category", "Content: Search Results");
                        // The products array is passed as a JSON string rather than as a nested
                        // array.
                        jsonObjectBuilder.put("products", products.toString());
                    }));

                    // send event to AppsFlyer
                    Map<String, Object> eventValues = new HashMap<>();
                    String contentList = contentListBuilder.toString();
                    // Drops the final separator, so "12,34," becomes "12,34".
                    if (contentList.endsWith(",")) contentList = contentList.substring(0, contentList.length() - 1);
                    eventValues.put("af_search_string", queryString);
                    eventValues.put("af_content_list", contentList);
                    // The AppsFlyer event needs a context, so it is sent only while the fragment
                    // is attached.
                    if (getContext() != null) {
                        AnalyticsCollector.sendAppsFlyerEvent(requireContext(), "af_search", eventValues);
                    }
                }

                // skip the ui update when the fragment is detached
                if (getContext() == null) {
                    // The analytics above are still sent when detached; only the UI update, which
                    // needs getString and a context, is skipped.
                    return;
                }

                // update the adapter
                updateAdapter();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Unlike success, failure does not check the generation, so a stale failure also
                // hides the progress bar.
                binding.progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Pushes the current list to the adapter and writes the count line. For example, a total of
     * 1234 with 20 loaded gives the found text with "1,234", followed by the shown text with 20.
     */
    public void updateAdapter() {
        adapter.setItems(searchItems);

        String toShow = String.format(getString(R.string.d_results_found),
                new DecimalFormat("#,###").format(totalItems));
        if (lastItem > 0) {
            toShow += String.format(getString(R.string.d_shown), lastItem);
        }

        binding.tvCount.setVisibility(View.VISIBLE);
        binding.tvCount.setText(toShow);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // hide the keyboard
        Utility.hideKeyboard(requireActivity());
        performSearch(true);
        // Returning false lets the SearchView also perform its default submit action after the
        // search starts.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit does.
        return false;
    }

    @Override
    public void searchItemClicked(SearchItem element, int position) {
        // Sends the click event with the same product fields as the list event, then opens the
        // asset with "search" as its source.
        AnalyticsCollector.sendSegmentEvent(
            "Product Clicked",
            Builders.buildJsonObject(jsonObjectBuilder -> {
            jsonObjectBuilder.put("product_id", element.id);
            jsonObjectBuilder.put("name", element.title);
            jsonObjectBuilder.put("url", element.preview_url);
            jsonObjectBuilder.put("position", position);
            jsonObjectBuilder.put("image_url", element.preview_url);
            jsonObjectBuilder.put("quantity", 0);
            jsonObjectBuilder.put("category", "editorial");
            jsonObjectBuilder.put("price", 0.01);
            jsonObjectBuilder.put("brand", "");
            jsonObjectBuilder.put("currency", "");
        }));

        OpenAssetUtils.openAsset(requireActivity(), element.id, element.type, "search", position);
    }

    /**
     * Constant names are lowercased to form the API value, for example START_TIME becomes
     * "start_time".
     */
    public enum SortBy {
        RELEVANCE,
        TITLE, START_TIME;
    }

    public enum Order {
        /**
         * Sent lowercased as "sd", giving "asc" or "desc".
         */
        ASC, DESC; // default
    }

    /**
     * Pairs a tab label with the value sent as "t".
     */
    private static class AssetType {
        public String name;
        public String value;

        public AssetType(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class AssetTypeHolder extends RecyclerView.ViewHolder {
        private final ItemSearchTypeBinding binding;

        public AssetTypeHolder(@NonNull ItemSearchTypeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Inner class, so it reads and changes the fragment's tab list, selection and search state
     * directly.
     */
    public class AssetTypeAdapter extends RecyclerView.Adapter<AssetTypeHolder> {
        @NonNull
        @Override
        public AssetTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AssetTypeHolder(ItemSearchTypeBinding
                    .inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AssetTypeHolder holder, int position) {
            AssetType item = assetTypes.get(position);
            holder.binding.tvAssetType.setText(item.name);

            holder.binding.tvAssetType.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
            holder.binding.viewIndicator.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionTextColor());

            // Binding the selected tab starts the first search after the view is created; later
            // rebinds of that row leave the loaded results and paging as they are.
            if (item.value.equals(typeSelected)) {
                holder.binding.tvAssetType.setTypeface(null, Typeface.BOLD);
                holder.binding.viewIndicator.setVisibility(View.VISIBLE);
                if (!initialSearchDone) {
                    initialSearchDone = true;
                    performSearch(true);
                }
            } else {
                holder.binding.tvAssetType.setTypeface(null, Typeface.NORMAL);
                holder.binding.viewIndicator.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(view -> {
                // notifyDataSetChanged rebinds every row to move the bold text and indicator.
                // initialSearchDone is already true, so only the explicit performSearch(true)
                // runs.
                typeSelected = item.value;
                notifyDataSetChanged();
                performSearch(true);
            });
        }

        @Override
        public int getItemCount() {
            return assetTypes.size();
        }
    }

    /**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        // The result arrives through requestVoiceLauncher. A device with no recognizer throws
        // ActivityNotFoundException, which shows a toast instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            requestVoiceLauncher.launch(intent);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered during field initialization, which places the registration before the fragment is
     * created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> requestVoiceLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                if (resultCode == Activity.RESULT_OK && result.getData() != null) {
                    // The first match is submitted as the query, which starts a new search through
                    // onQueryTextSubmit.
                    ArrayList<String> matches = result.getData()
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // populate the Matches
                    binding.searchView.setQuery(matches.get(0), true);
                } else if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
                    Toast.makeText(getContext(), getString(R.string.no_match), Toast.LENGTH_SHORT).show();
                } else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
                    Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            });

    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen is paused.
        Utility.hideKeyboard(requireActivity());
        super.onPause();
    }
}
