/*
 * Shows the locally stored article history in a list, with an empty-state label and a clear
 * action. updateData reads DbUtil each time and swaps in a new ArticleHistoryAdapter. It runs on
 * every onResume and again after a confirmed clear, so the list matches the database whenever the
 * screen comes back. binding is created in onCreateView, which runs before onResume, so it exists
 * by the time updateData first uses it.
 */
package com.callavia.android.sections.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.DialogSimpleMessage;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentArticleHistoryBinding;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.sections.adapter.ArticleHistoryAdapter;

import java.util.List;

public class ArticleHistoryFragment extends Fragment {

    private FragmentArticleHistoryBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentArticleHistoryBinding.inflate(inflater, container, false);
        binding.rvHistory.setLayoutManager(new LinearLayoutManager(requireContext()));

        // This screen takes the feed background color, not the section one used by the sibling
        // screens.
        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getFeedBackgroundColor());

        // Sent when the view is created, so returning to an existing view does not send the event
        // again.
        AnalyticsCollector.sendScreenEvent("History");

        binding.tvClear.setOnClickListener(v -> {
            // A confirmation dialog with no title opens. Only the "yes" callback clears the stored
            // history and then redraws the list; "no" has a null action.
            DialogSimpleMessage.create(null, getString(R.string.confirm_clear_history),
                    getString(R.string.yes), getString(R.string.no), () -> {
                        DbUtil.clearArticleHistory();
                        updateData();
                    }, null, getChildFragmentManager());
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    private void updateData() {
        List<ArticleHistory> history = DbUtil.getArticleHistory();

        // An empty history shows the empty label and hides the clear button, and a non-empty one
        // does the reverse, so the two are never visible together.
        binding.tvEmptyList.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
        binding.tvClear.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);

        binding.rvHistory.setAdapter(new ArticleHistoryAdapter(history));
    }

}
