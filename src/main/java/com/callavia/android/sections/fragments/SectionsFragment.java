/*
 * Builds the sections screen from a view binding and colours each header, row and list from the
 * customization profile. onCreateView wires the search box, the header labels, the three
 * navigation rows and the topic, more-link and feature-card lists. onResume rebuilds the favorites
 * block from the saved topic titles each time the screen comes back. Taps leave through
 * MainActivity.setFragmentByTag with a screen tag, or through openTopic, which picks a native feed
 * or a web view by the topic URL.
 */
package com.callavia.android.sections.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.ExternalWebViewActivity;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentSectionsBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.mainactivity.MainActivity;
import com.callavia.android.sections.adapter.MoreLinkAdapter;
import com.callavia.android.sections.adapter.SectionAdapter;
import com.callavia.android.sections.adapter.SectionFeatureCardAdapter;
import com.callavia.android.sections.model.SectionTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections tab: a search box, the favorite sections, saved items and reading history, the
 * section topics, the more links and the section feature cards.
 */
public class SectionsFragment extends Fragment {

    /**
     * Set in onCreateView and read again in onResume, so the favorites block is rebuilt on the
     * same views.
     */
    private FragmentSectionsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentSectionsBinding.inflate(inflater, container, false);
        binding.getRoot().setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());

        // Submitting a query switches MainActivity to the search screen with that query. Returning
        // true marks the submit as handled, while returning false from text changes leaves them to
        // the SearchView.
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((MainActivity) requireActivity()).setFragmentByTag("search", query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        setHeader(binding.tvFavoritesHeader, getString(R.string.sections_favorites));
        setHeader(binding.tvSavedHeader, getString(R.string.sections_saved));
        setHeader(binding.tvTopicsHeader, AppConfig.INSTANCE.getLabelTopics());
        setHeader(binding.tvMore, AppConfig.INSTANCE.getLabelMore());
        binding.tvEdit.setText(R.string.sections_edit);
        binding.tvEdit.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        // The edit link and the add-favorites row both lead to the favorites screen.
        binding.tvEdit.setOnClickListener(v -> openScreen("favorites"));

        setRow(binding.llAddFavorites, binding.tvAddFavorites, binding.indAddFavorites,
                R.string.sections_add_favorites, "favorites");
        setRow(binding.llBookmarks, binding.tvBookmarks, binding.indBookmarks,
                R.string.sections_bookmarks, "saved");
        setRow(binding.llReadingHistory, binding.tvReadingHistory, binding.indReadingHistory,
                R.string.sections_reading_history, "articlehistory");

        // Topics and more links share openTopic as their click handler, while the feature-card
        // adapter is given only the context.
        setList(binding.rvTopics, new SectionAdapter(AppConfig.INSTANCE.getMainSectionTopics(), this::openTopic));
        setList(binding.rvMore, new MoreLinkAdapter(AppConfig.INSTANCE.getMoreLinks(), this::openTopic));
        setList(binding.recyclerViewSection, new SectionFeatureCardAdapter(requireContext()));

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorites are read on every resume, so changes made on the favorites screen show here.
        List<SectionTopic> favorites = new ArrayList<>();
        // Favorites follow the order of the saved titles. A saved title with no matching topic is
        // dropped, and the break keeps only the first topic with that title. For example, saved
        // [B, X, A] with topics [A, B] gives [B, A].
        for (String title : Prefs.getSavedTopics()) {
            for (SectionTopic topic : AppConfig.INSTANCE.getMainSectionTopics()) {
                if (topic.getTitle().equals(title)) {
                    favorites.add(topic);
                    break;
                }
            }
        }
        // With no favorites, the list and its header give way to the row that adds them.
        int favoritesVisibility = favorites.isEmpty() ? View.GONE : View.VISIBLE;
        binding.rlFavoritesHeader.setVisibility(favoritesVisibility);
        binding.tvFavoritesHeader.setVisibility(favoritesVisibility);
        binding.tvEdit.setVisibility(favoritesVisibility);
        binding.rvFavorites.setVisibility(favoritesVisibility);
        binding.lineFavorites.setVisibility(favoritesVisibility);
        // The add row and its divider take the opposite visibility, so exactly one of the two
        // blocks shows at a time.
        binding.llAddFavorites.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        binding.lineAddFavorites.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        // A fresh adapter replaces the previous one on every resume instead of updating it.
        setList(binding.rvFavorites, new SectionAdapter(favorites, this::openTopic));

        // The screen event is sent on every resume, not only on the first display.
        AnalyticsCollector.sendScreenEvent("Sections");
    }

    private void setHeader(TextView header, String text) {
        // An empty profile label keeps the layout's built-in one.
        if (!text.isEmpty()) header.setText(text);
        // The header colour is applied even when the layout's own text is kept.
        header.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
    }

    /**
     * text is a string resource id, and screen is the tag passed to openScreen when the row is
     * tapped.
     */
    private void setRow(View row, TextView title, ImageView indicator, int text, String screen) {
        row.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());
        title.setText(text);
        title.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        indicator.setColorFilter(CustomizationConfig.INSTANCE.getSectionIndicatorColor());
        row.setOnClickListener(v -> openScreen(screen));
    }

    private void setList(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        // Each list gets its own vertical LinearLayoutManager, and nested scrolling is switched
        // off for every list set up here.
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    /**
     * requireActivity throws when the fragment is detached, and the cast expects the host to be
     * MainActivity.
     */
    private void openScreen(String screen) {
        ((MainActivity) requireActivity()).setFragmentByTag(screen);
    }

    /**
     * A topic with a ".json" feed opens as a native section feed; any other URL in a web view.
     */
    private void openTopic(SectionTopic topic) {
        // endsWith is case-sensitive and sees the whole URL. A URL ending in news.json opens the
        // section feed, while one ending in news.JSON or news.json?page=2 goes to the web view.
        if (topic.getUrl().endsWith(".json")) {
            ((MainActivity) requireActivity()).setFragmentByTag("sectionfeed", topic);
        } else {
            ExternalWebViewActivity.create(requireActivity(), topic.getUrl());
        }
    }
}
