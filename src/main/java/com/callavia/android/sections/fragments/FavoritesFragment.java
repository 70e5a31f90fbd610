/*
 * Lets the user choose and order the main section topics, using a drag-reorderable list of
 * selected topics and a list of available ones, plus a checkbox that toggles the favorites slider
 * preference. onCreateView splits the topics from AppConfig by Prefs.isTopicSelected. Saved topics
 * missing from the config go to hiddenTopics so they survive later saves. Every add, remove or
 * move writes selectedTopics followed by hiddenTopics through Prefs.saveTopics. updateAdapters
 * then rebuilds the available list by asking Prefs again, so it depends on the save happening
 * first.
 */
package com.callavia.android.sections.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentFavoritesBinding;
import com.callavia.android.databinding.ItemFavoritesSelectBinding;
import com.callavia.android.databinding.ItemTopicSelectedBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.sections.model.SectionTopic;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    /**
     * Config topics not currently selected, in config order.
     */
    private final List<String> availableTopics = new ArrayList<>();
    /**
     * Selected topics in display order; this is the order that is saved.
     */
    private final List<String> selectedTopics = new ArrayList<>();
    /**
     * Topics that were saved but are absent from the current config; they are never displayed but
     * are always written back.
     */
    private final List<String> hiddenTopics = new ArrayList<>();

    private SelectedAdapter selectedAdapter;
    private AvailableAdapter availableAdapter;
    private ItemTouchHelper touchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentFavoritesBinding binding = FragmentFavoritesBinding.inflate(inflater, container, false);

        // The lists are cleared because they are fields that outlive a destroyed view; a second
        // onCreateView would otherwise append duplicates.
        availableTopics.clear();
        selectedTopics.clear();
        hiddenTopics.clear();

        for (SectionTopic topic: AppConfig.INSTANCE.getMainSectionTopics()) {
            if (Prefs.isTopicSelected(topic.getTitle())) {
                selectedTopics.add(topic.getTitle());
            } else {
                availableTopics.add(topic.getTitle());
            }
        }

        // Example: saved [A, X] with config [A, B], where A is selected, gives selected [A],
        // available [B] and hidden [X], so X is kept when topics are saved.
        for (String topic: Prefs.getSavedTopics()) {
            if (!selectedTopics.contains(topic) && !availableTopics.contains(topic)) {
                hiddenTopics.add(topic);
            }
        }

        binding.rvAvailable.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvSelected.setLayoutManager(new LinearLayoutManager(requireContext()));

        availableAdapter = new AvailableAdapter();
        binding.rvAvailable.setAdapter(availableAdapter);

        selectedAdapter = new SelectedAdapter();
        binding.rvSelected.setAdapter(selectedAdapter);

        binding.cbSlider.setChecked(Prefs.shouldShowFavoritesSlider());
        binding.cbSlider.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Bundle bundle = new Bundle();
            // The analytics value is 1 when the slider is turned on and 0 when it is turned off.
            bundle.putInt("appearance", isChecked ? 1 : 0);
            AnalyticsCollector.sendFirebaseEvent("slider_appearance", bundle);
            Prefs.setShowFavoritesSlider(isChecked);
        });

        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());
        binding.tvHeader.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
        binding.tvHeaderDescription.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.cbSlider.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvSelectedHeader.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
        binding.tvAvailableHeader.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
        binding.tvHeadlines.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.ivHome.setColorFilter(CustomizationConfig.INSTANCE.getSectionTextColor());
        binding.tvHeadlines.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());

        // Only up and down drags are enabled, and the swipe directions are 0, so onSwiped never
        // fires.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                // The topic is moved by value within the list. Example: [A, B, C] with A dropped
                // on B removes A to get [B, C], then inserts it at index 1 to get [B, A, C].
                String topic = selectedTopics.get(viewHolder.getAbsoluteAdapterPosition());
                selectedTopics.remove(topic);
                selectedTopics.add(target.getAbsoluteAdapterPosition(), topic);

                // The order is saved on every step of a drag, not only when the item is dropped.
                updateSavedTopics();

                // The adapter positions read here are still the pre-move ones, because the holders
                // only update after this notify call.
                selectedAdapter.notifyItemMoved(
                        viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}
        });
        touchHelper.attachToRecyclerView(binding.rvSelected);

        return binding.getRoot();
    }

    private void updateSavedTopics() {
        List<String> topics = new ArrayList<>(selectedTopics);
        // Hidden topics go after the selected ones, so the selected order leads the saved list.
        topics.addAll(hiddenTopics);

        Prefs.saveTopics(topics);
    }

    /**
     * Callers change selectedTopics first. Saving then makes isTopicSelected reflect that change,
     * so the topic that was added or removed moves between the two lists when they are redrawn.
     */
    private void updateAdapters() {
        updateSavedTopics();

        availableTopics.clear();
        for (SectionTopic topic: AppConfig.INSTANCE.getMainSectionTopics()) {
            if (!Prefs.isTopicSelected(topic.getTitle())) {
                availableTopics.add(topic.getTitle());
            }
        }
        availableAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsCollector.sendScreenEvent("Settings (Section)");
    }

    public static class SelectedViewHolder extends RecyclerView.ViewHolder {

        private final ItemTopicSelectedBinding binding;

        public SelectedViewHolder(ItemTopicSelectedBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class SelectedAdapter extends RecyclerView.Adapter<SelectedViewHolder> {

        @Override
        public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemTopicSelectedBinding binding = ItemTopicSelectedBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new SelectedViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
            String topic = selectedTopics.get(position);
            holder.binding.tvTopic.setText(topic);
            holder.binding.tvTopic.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
            holder.itemView.setBackgroundColor(
                    CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());

            // The remove button takes the unselected color scheme; the add button in the other
            // list takes the selected one.
            CustomizationConfig.INSTANCE.setUnselectedColors(holder.binding.bRemove);

            holder.binding.bRemove.setOnClickListener(v -> {
                // After removal the save drops this topic, so the rebuilt available list includes
                // it again in its config position.
                selectedTopics.remove(topic);

                Bundle bundle = new Bundle();
                bundle.putString("section_name", topic);
                AnalyticsCollector.sendFirebaseEvent("slider_remove_section", bundle);

                updateAdapters();
            });

            // Touching the handle starts a drag at once, and returning true consumes the touch so
            // the row does not also handle it.
            holder.binding.ivMove.setOnTouchListener((v, event) -> {
                touchHelper.startDrag(holder);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return selectedTopics.size();
        }
    }

    public static class AvailableViewHolder extends RecyclerView.ViewHolder {

        private final ItemFavoritesSelectBinding binding;

        public AvailableViewHolder(ItemFavoritesSelectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class AvailableAdapter extends RecyclerView.Adapter<AvailableViewHolder> {

        @Override
        public AvailableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemFavoritesSelectBinding binding = ItemFavoritesSelectBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new AvailableViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull AvailableViewHolder holder, int position) {
            String topic = availableTopics.get(position);
            holder.binding.tvTopic.setText(topic);
            holder.binding.tvTopic.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
            holder.itemView.setBackgroundColor(
                    CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());

            CustomizationConfig.INSTANCE.setSelectedColors(holder.binding.bAdd);

            holder.binding.bAdd.setOnClickListener(v -> {
                // A newly added topic goes to the end of the selected order.
                selectedTopics.add(topic);

                Bundle bundle = new Bundle();
                bundle.putString("section_name", topic);
                AnalyticsCollector.sendFirebaseEvent("slider_add_section", bundle);

                updateAdapters();
            });
        }

        @Override
        public int getItemCount() {
            return availableTopics.size();
        }
    }

}
