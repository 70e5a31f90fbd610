/*
 * Shows search results as horizontal slider cards, one card per item, colored from the shared
 * customization config. Each bind fills in the title, thumbnail and play marker and reads the
 * bookmark icon from stored bookmark state. It also wires the share, save and whole-card taps.
 * Saving toggles the bookmark and rebinds the same row, so the icon flips at once. The item list
 * and the click listener are fixed at construction and read on every bind.
 */
package com.callavia.android.foryou.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.CardHorizontalSliderBinding;
import com.callavia.android.mainactivity.model.SearchItem;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class SearchHorizontalAdapter extends RecyclerView.Adapter<SearchHorizontalAdapter.SearchHorizontalHolder> {

    public interface SearchClickListener {
        void searchItemClicked(SearchItem item);
    }

    /**
     * Held by reference exactly as passed in, and getItemCount and onBindViewHolder read it
     * directly, so a caller that changes the list must notify this adapter itself.
     */
    private final List<SearchItem> items;
    private final SearchClickListener listener;

    public SearchHorizontalAdapter(List<SearchItem> items, SearchClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class SearchHorizontalHolder extends RecyclerView.ViewHolder {
        public CardHorizontalSliderBinding binding;

        public SearchHorizontalHolder(CardHorizontalSliderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public SearchHorizontalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToParent is false because RecyclerView adds the row view to its parent itself.
        return new SearchHorizontalHolder(CardHorizontalSliderBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHorizontalHolder holder, int position) {
        SearchItem item = items.get(position);
        CardHorizontalSliderBinding binding = holder.binding;
        // Colors and shape come from the global config on every bind rather than once at creation,
        // so a recycled card takes the config values as they are at bind time.
        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()));
        binding.ivResourceUrl.setShapeAppearanceModel(CustomizationConfig.INSTANCE.getThumbShapeAppearanceModel(holder.itemView.getContext(), false));
        // A null title becomes an empty string, so a recycled card never keeps the previous item's
        // text.
        binding.tvTitle.setText(item.title != null ? item.title : "");
        binding.tvTitle.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
        binding.flagTextView.setVisibility(View.GONE);
        binding.tvSource.setVisibility(View.GONE);
        binding.playIconImageView.setBackgroundColor(CustomizationConfig.INSTANCE.getBlockAccentColor());
        // Substring match, so any type value that contains "video" shows the play icon.
        if (item.type.contains("video")) {
            binding.playIconImageView.setVisibility(View.VISIBLE);
        } else {
            binding.playIconImageView.setVisibility(View.GONE);
        }
        // A null or empty preview URL falls back to the bundled default image, which also replaces
        // any picture left from an earlier binding of this card.
        if (item.preview_url != null && !item.preview_url.isEmpty()) {
            Picasso.get().load(item.preview_url).into(binding.ivResourceUrl);
        } else {
            binding.ivResourceUrl.setImageResource(R.drawable.default_image);
        }
        binding.shareButton.setOnClickListener(v -> Utility.getInstance().shareArticle(item, holder.itemView.getContext()));
        binding.shareButton.setImageTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
        binding.saveButton.setImageTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
        // Bookmark state is read from the database on each bind, which is why notifyItemChanged in
        // the save handler is enough to refresh the icon.
        binding.saveButton.setImageResource(DbUtil.isBookmarked(item.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
        binding.saveButton.setOnClickListener(v -> {
            DbUtil.toggleBookmark(item);
            // The position is read when the click happens, not captured at bind time, so the
            // refresh targets the row where it currently sits.
            notifyItemChanged(holder.getAbsoluteAdapterPosition());
        });
        holder.itemView.setOnClickListener(v -> listener.searchItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
