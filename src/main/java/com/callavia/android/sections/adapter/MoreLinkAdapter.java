/*
 * Adapter that shows each SectionTopic as a single row with its title and a chevron, and passes
 * taps to the LinkSelectedListener given at construction. There is only one view type. Row colors
 * come from CustomizationConfig and are reapplied on every bind. The list is kept by reference, so
 * the caller must notify the adapter of changes.
 */
package com.callavia.android.sections.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.ItemSectionBinding;
import com.callavia.android.sections.model.SectionTopic;

import java.util.List;

/**
 * A MoreLinkAdapter is an adapter to manage views that represent additional menu options.
 */
public class MoreLinkAdapter extends RecyclerView.Adapter<MoreLinkAdapter.SectionHolder> {

  /**
   * Called with the topic bound to the tapped row.
   */
  public interface LinkSelectedListener {
    void onLinkSelected(SectionTopic topic);
  }

  private final List<SectionTopic> links;
  private final LinkSelectedListener listener;

  public MoreLinkAdapter(List<SectionTopic> links, LinkSelectedListener listener) {
    this.links = links;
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
    SectionTopic topic = links.get(position);
    holder.binding.tvTitle.setText(topic.getTitle());
    // The lambda captures the topic at bind time, and a rebind replaces the listener when the
    // holder is recycled.
    holder.itemView.setOnClickListener(view -> listener.onLinkSelected(topic));

    // set colors
    holder.itemView.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionCellBackgroundColor());
    holder.binding.tvTitle.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
    holder.binding.ivChevron.setColorFilter(CustomizationConfig.INSTANCE.getSectionIndicatorColor());
  }

  @Override
  public int getItemCount() {
    return links.size();
  }

  /**
   * Holds the inflated binding so bind can set the title and chevron directly.
   */
  public static class SectionHolder extends RecyclerView.ViewHolder {
    public ItemSectionBinding binding;
    public SectionHolder(@NonNull ItemSectionBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
