/*
 * Lists further items for one For You topic on its own screen. newInstance puts the title in the
 * arguments and sends an analytics screen event. onCreateView reads the title back, labels the
 * header and calls getForYouItem with 16 and 50, where the main For You screen passes 0 and 16.
 * The response is appended to a single adapter that is created per view.
 */
package com.callavia.android.foryou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.databinding.FragmentForYouSectionBinding;
import com.callavia.android.foryou.adapter.ForYouAdapter;
import com.callavia.android.mainactivity.model.Search;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class FragmentForYouSection extends Fragment {

    /**
     * Argument key for the topic title, used by both newInstance and onCreateView.
     */
    private static final String TITLE = "title";
    private ForYouAdapter adapter;
    private String title;
    private FragmentForYouSectionBinding binding;

    public static FragmentForYouSection newInstance(String title) {
        final FragmentForYouSection fragment = new FragmentForYouSection();
        final Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        // The event is sent when the fragment is created, not when it becomes visible.
        AnalyticsCollector.sendScreenEvent("See More: " + title);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentForYouSectionBinding.inflate(inflater, container, false);
        // Arguments are set only in newInstance, so the fragment has to be created through it for
        // this read to find a title.
        title = getArguments().getString(TITLE);
        binding.tvTitle.setText(ProfileConfig.getTopicLabel(requireContext(), title));
        binding.rvSection.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ForYouAdapter();
        binding.rvSection.setAdapter(adapter);
        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getFeedBackgroundColor());
        loadItems();

        return binding.getRoot();
    }


    private void loadItems() {
        binding.progressBar.setVisibility(View.VISIBLE);
        // Uses 16 and 50 where the first page on the main screen uses 0 and 16.
        APIService.getForYouItem(title, 16, 50, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The progress bar is hidden on both success and failure, so it never outlives the
                // request.
                binding.progressBar.setVisibility(View.GONE);
                Gson gson = new GsonBuilder().create();
                Search search = gson.fromJson(String.valueOf(response), Search.class);
                adapter.addItems(search.items);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // On failure, only the progress bar is hidden.
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }
}
