/*
 * Adapter that shows each SectionTopic as a row and passes taps to the SectionSelectedListener. It
 * uses the same row layout and colors as the links list. A topic whose icon passes
 * Utility.isValidURL also shows that image, loaded with Glide, next to smaller title text.
 */
package com.callavia.android.sections.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.ItemSectionBinding;
import com.callavia.android.sections.model.SectionTopic;
import com.callavia.android.utilities.Utility;

import java.util.List;

/**
 * A SectionAdapter is an adapter to manage views that represent links to section pages.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {

  public interface SectionSelectedListener {
    void onSectionSelected(SectionTopic topic);
  }

  /**
   * Kept by reference; the caller must notify the adapter after changing it.
   */
  private final List<SectionTopic> topics;
  private final SectionSelectedListener listener;

  public SectionAdapter(List<SectionTopic> topics, SectionSelectedListener listener) {
    this.topics = topics;
    this.listener = listener;
  }

  @NonNull
  @Override
  public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new SectionHolder(ItemSectionBinding.inflate(inflater, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
    SectionTopic topic = topics.get(position);
    holder.binding.tvTitle.setText(topic.getTitle());
    // The topic is captured at bind time and replaced whenever the holder is rebound for another
    // row.
    holder.itemView.setOnClickListener(view -> listener.onSectionSelected(topic));

    // set colors
    holder.itemView.setBackgroundColor(
            CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());
    holder.binding.tvTitle.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
    holder.binding.ivChevron.setColorFilter(
            CustomizationConfig.INSTANCE.getSectionIndicatorColor());

    // Check if there is an icon URL for the topic.
    // If there is, show the icon and display as small text.
    // Else, display it as large text.
    if (Utility.isValidURL(topic.getIcon())) {
      // The icon is made visible explicitly because a recycled holder may have had it hidden by a
      // row without an icon.
      holder.binding.ivIcon.setVisibility(View.VISIBLE);
      Glide.with(holder.binding.getRoot().getContext())
              .load(topic.getIcon())
              .into(holder.binding.ivIcon);
      // Text size is in scaled pixels: 15sp when an icon is shown and 19sp when not. Both branches
      // set it so a recycled row never keeps the wrong size.
      holder.binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }
    else {
      // Hiding the icon as GONE also clears the image space left by a previous row that had an
      // icon.
      holder.binding.ivIcon.setVisibility(View.GONE);
      holder.binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
    }
  }

  @Override
  public int getItemCount() {
    return topics.size();
  }

  /**
   * Holds the binding for direct access to the title, chevron and icon views.
   */
  public static class SectionHolder extends RecyclerView.ViewHolder {
    public ItemSectionBinding binding;
    public SectionHolder(@NonNull ItemSectionBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
