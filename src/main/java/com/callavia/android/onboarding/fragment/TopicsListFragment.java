/*
 * Shows a scrollable list of section header rows and topic rows drawn from
 * ProfileConfig.getForYouTopics() and lets the user toggle topics into the list stored by
 * Prefs.getForYouSections(). Each toggle goes through selectTopic, which rewrites the stored list
 * and calls updateAdapters to rebind every row, set the placeholder and publish whether the save
 * button shows. A header row toggles every topic whose parent equals the header's name. The
 * activity-scoped OnboardingViewModel decides when onboarding rules apply, including wiping a
 * selection smaller than three when the fragment stops.
 */
package com.callavia.android.onboarding.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.NavigationConfig;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.databinding.FragmentTopicsListBinding;
import com.callavia.android.databinding.ItemTopicSelectBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.foryou.model.ForYouTopic;
import com.callavia.android.onboarding.OnboardingViewModel;

import java.util.ArrayList;
import java.util.List;

public class TopicsListFragment extends Fragment {
    private FragmentTopicsListBinding binding;
    private OnboardingViewModel viewModel;
    private TopicsAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTopicsListBinding.inflate(inflater, container, false);

        // Scoped to the activity, so this fragment shares the same OnboardingViewModel instance
        // with others created against that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(OnboardingViewModel.class);

        // Configured header text replaces the layout's text only when non-empty; otherwise the
        // layout's own text stays.
        if (!NavigationConfig.INSTANCE.getTopicsHeaderTitle().isEmpty()){
            binding.tvHeader.setText(NavigationConfig.INSTANCE.getTopicsHeaderTitle());
        }
        if (!NavigationConfig.INSTANCE.getTopicsHeaderDescription().isEmpty()){
            binding.tvHeaderDescription.setText(NavigationConfig.INSTANCE.getTopicsHeaderDescription());
        }

        binding.rvTopics.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new TopicsAdapter();
        binding.rvTopics.setAdapter(adapter);
        // Deferred until the RecyclerView's message queue runs. Because updateAdapters posts
        // again, the refresh actually happens one further turn later.
        binding.rvTopics.post(this::updateAdapters);
        binding.scrollView.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        return binding.getRoot();
    }

    /**
     * Rebinds every row, since one toggle can change a header's switch and label as well as the
     * topic row. Example: with 2 stored sections during onboarding the placeholder shows and false
     * is posted; with 3, the placeholder hides and true is posted.
     */
    private void updateAdapters() {
        binding.rvTopics.post(() -> {
            adapter.notifyDataSetChanged();
            binding.tvPlaceholder.setVisibility(viewModel.isOnboarding() && Prefs.getForYouSections().size() <= 2 ? View.VISIBLE : View.GONE);
            viewModel.getShowSaveButton().postValue(Prefs.getForYouSections().size() > 2);
        });
    }

    /**
     * Works on a copy of the stored list and writes the whole list back. Each call persists and
     * triggers a refresh, so a header toggle writes Prefs once per child topic. Selecting skips
     * duplicates, and removing an absent name changes nothing. Add events fire for non-child
     * topics in both modes, while remove events fire only outside onboarding.
     */
    private void selectTopic(String topicName, boolean selected, boolean child) {
        List<String> sections = new ArrayList<>(Prefs.getForYouSections());
        Bundle bundle = new Bundle();
        bundle.putString("topic_name", topicName);
        if (selected) {
            if (!child) {
                AnalyticsCollector.sendFirebaseEvent("for_you_add_topic", bundle);
            }
            if (!sections.contains(topicName)) sections.add(topicName);
        } else {
            if (!viewModel.isOnboarding() && !child) {
                AnalyticsCollector.sendFirebaseEvent("for_you_remove_topic", bundle);
            }
            sections.remove(topicName);
        }
        Prefs.setForYouSections(sections);
        updateAdapters();
    }

    private boolean isSelected(String topicName) {
        return Prefs.getForYouSections().contains(topicName);
    }

    /**
     * Returns true when no topic has that parent. A header with no children therefore reads as all
     * selected, and its click goes down the deselect path, which touches nothing.
     */
    private boolean isAllSelected(String parent) {
        for (ForYouTopic topic : ProfileConfig.getForYouTopics()) {
            if (topic.getParent().equals(parent)){
                if (!isSelected(topic.getSystemName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects topics whose parent equals section, in list order. It is used here only for its
     * size, to pick the label wording.
     */
    private List<ForYouTopic> getTopicsForSection(String section) {
        List<ForYouTopic> topics = new ArrayList<>();

        for (ForYouTopic topic : ProfileConfig.getForYouTopics()) {
            if (topic.getParent().equals(section)){
                topics.add(topic);
            }
        }

        return topics;
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        private final ItemTopicSelectBinding binding;
        public TopicViewHolder(ItemTopicSelectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Adapter positions index straight into ProfileConfig.getForYouTopics(), so header and topic
     * rows share one flat list and both are read from the same source at bind time.
     */
    public class TopicsAdapter extends RecyclerView.Adapter<TopicViewHolder> {
        @NonNull
        @Override
        public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TopicViewHolder(ItemTopicSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
            ForYouTopic topic = ProfileConfig.getForYouTopics().get(position);
            holder.binding.tvTopic.setText(topic.getLabel());

            // Colors the switch on every bind, whichever branch follows.
            CustomizationConfig.setSecondaryColor(holder.binding.switchSelect);

            if (topic.isHeader()) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.binding.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                holder.binding.tvTopic.setTypeface(null, Typeface.BOLD);
                holder.binding.tvTopic.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
                holder.binding.tvSelectAll.setVisibility(View.VISIBLE);
                // The section is looked up by getName here, and isAllSelected is called with
                // getName as well.
                if (getTopicsForSection(topic.getName()).size() > 1){
                    // Label wording for sections with more than one topic, chosen by whether every
                    // child is already stored.
                    holder.binding.tvSelectAll.setText(isAllSelected(topic.getName()) ? R.string.all_selected : R.string.select_all);
                }else {
                    // short label when the section holds a single topic
                    holder.binding.tvSelectAll.setText(isAllSelected(topic.getName()) ? R.string.selected : R.string.select);
                }
                holder.binding.tvSelectAll.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
                // The header switch is checked only when all of its children are stored.
                holder.binding.switchSelect.setChecked(isAllSelected(topic.getName()));
                // Click flips the whole section. If every child is stored, all are removed.
                // Otherwise all are added, and ones already stored are not duplicated. A child
                // whose system name contains "/" is passed as child, which suppresses its
                // analytics event.
                holder.binding.switchSelect.setOnClickListener(v -> {
                    if (isAllSelected(topic.getName())) {
                        for (ForYouTopic t : ProfileConfig.getForYouTopics()) {
                            if (t.getParent().equals(topic.getName())){
                                selectTopic(t.getSystemName(), false, t.getSystemName().contains("/"));
                            }
                        }
                    } else {
                        for (ForYouTopic t : ProfileConfig.getForYouTopics()) {
                            if (t.getParent().equals(topic.getName())){
                                selectTopic(t.getSystemName(), true, t.getSystemName().contains("/"));
                            }
                        }
                    }
                });
            } else {
                // Topic rows reset size, typeface, colors and visibility on bind, because
                // RecyclerView may hand them a view last styled as a header.
                holder.itemView.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());
                holder.binding.tvTopic.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
                holder.binding.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                holder.binding.tvTopic.setTypeface(null, Typeface.NORMAL);
                holder.binding.tvSelectAll.setVisibility(View.GONE);
                holder.binding.vSectionDivider.setVisibility(View.GONE);
                holder.binding.switchSelect.setChecked(isSelected(topic.getSystemName()));
                // The new state is the inverse of what Prefs holds, not the switch's own checked
                // value. Topic rows always pass child as false, so they always send analytics
                // under selectTopic's rules.
                holder.binding.switchSelect.setOnClickListener(v -> selectTopic(topic.getSystemName(), !isSelected(topic.getSystemName()), false));
            }
        }

        @Override
        public int getItemCount() {
            // Row count equals the configured topic list size, headers included.
            return ProfileConfig.getForYouTopics().size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name depends on the onboarding flag.
        AnalyticsCollector.sendScreenEvent(viewModel.isOnboarding() ? "Settings (Topic)" : "Topics");
    }

    @Override
    public void onStop() {
        // Runs on every stop, including when the app goes to the background. For example, 2 stored
        // topics are replaced by an empty list, while 3 are kept.
        if (viewModel.isOnboarding() && Prefs.getForYouSections().size() < 3) { // onboarding needs at least 3 topics
            Prefs.setForYouSections(new ArrayList<>());
        }
        super.onStop();
    }
}
