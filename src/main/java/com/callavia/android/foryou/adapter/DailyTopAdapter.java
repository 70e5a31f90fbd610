/*
 * Shows SearchItem cards with a title, a thumbnail and an optional play icon in a RecyclerView.
 * setItems hands a new list to an AsyncListDiffer, which computes the changes in the background
 * and then notifies this adapter. Binding and counting both read the differ's current list, and
 * tapping a card opens its asset with the "daily_five" label.
 */
package com.callavia.android.foryou.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.CardDailyTopBinding;
import com.callavia.android.mainactivity.model.SearchItem;

import java.util.List;

public class DailyTopAdapter extends RecyclerView.Adapter<DailyTopAdapter.DailyTopHolder> {

    /**
     * Items are matched by id, so every item needs a non-null id. Contents are also compared by id
     * only, so an item that keeps its id but changes its title or image counts as unchanged and is
     * not rebound.
     */
    private final AsyncListDiffer<SearchItem> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<SearchItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull SearchItem oldItem, @NonNull SearchItem newItem) {
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull SearchItem oldItem, @NonNull SearchItem newItem) {
            return oldItem.id.equals(newItem.id);
        }
    });


    /**
     * Replaces the whole list. AsyncListDiffer ignores a second submit of the same list instance,
     * so callers must pass a new list to trigger an update, and passing null clears the cards.
     */
    public void setItems(List<SearchItem> items) {
        differ.submitList(items);
    }

    @NonNull
    @Override
    public DailyTopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DailyTopHolder(CardDailyTopBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DailyTopHolder holder, int position) {

        // Reads the differ's current list, which stays the previous list until the background diff
        // has been applied.
        SearchItem item = differ.getCurrentList().get(position);

        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()));

        holder.binding.titleTextView.setText(item.title != null ? item.title : "");
        holder.binding.titleTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());

        holder.binding.ivPlay.setBackgroundColor(CustomizationConfig.INSTANCE.getBlockAccentColor());
        // The play icon depends on SearchItem.isVideo and gets the accent color as its background.
        holder.binding.ivPlay.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);

        // Shows the placeholder while loading or when preview_url is null or empty.
        Picasso.get()
                .load(item.preview_url == null || item.preview_url.isEmpty() ? null : item.preview_url)
                .placeholder(R.drawable.default_image)
                .into(holder.binding.ivThumb);

        // Opens the asset by id and type with the "daily_five" label.
        holder.itemView.setOnClickListener(view -> {
            OpenAssetUtils.openAsset(holder.itemView.getContext(), item.id, item.type, "daily_five");
        });

    }

    @Override
    public int getItemCount() {
        // Stays in step with onBindViewHolder because both read the same current list.
        return differ.getCurrentList().size();
    }

    public static class DailyTopHolder extends RecyclerView.ViewHolder {

        public CardDailyTopBinding binding;

        public DailyTopHolder(CardDailyTopBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
