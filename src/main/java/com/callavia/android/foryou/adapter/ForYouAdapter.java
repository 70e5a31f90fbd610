/*
 * Builds a mixed feed of story cards and one row of followed authors in a RecyclerView. Stories
 * are appended through addItems, and addAuthorsElement inserts a marker item whose id is
 * "authors". getItemViewType turns that marker into the authors row, items without a preview image
 * into plain headline cards, and everything else into cards with a thumbnail. The feed list flows
 * through an AsyncListDiffer, while the authors are kept apart in followedAuthorsItems and handed
 * to a nested SearchHorizontalAdapter whenever that row binds.
 */
package com.callavia.android.foryou.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.CardHeadlineBinding;
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding;
import com.callavia.android.databinding.RowFollowedAuthorsBinding;
import com.callavia.android.mainactivity.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class ForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder. They must stay distinct.
     */
    private static final int TYPE_PREVIEW = 1;
    private static final int TYPE_NO_PREVIEW = 2;
    private static final int TYPE_AUTHORS = 3;
    /**
     * Id of the marker item. Any item with this id, including a real story, is shown as the
     * authors row.
     */
    private static final String FOLLOWED_AUTHORS_ID = "authors";

    /**
     * Authors for the marker row, kept here because the marker itself carries only its id. The
     * same list instance is passed to every nested adapter created on bind.
     */
    private ArrayList<SearchItem> followedAuthorsItems = new ArrayList<>();

    /**
     * Matches items and contents by id only, so a story that keeps its id but changes its content
     * is not rebound. Every item, the marker included, needs a non-null id.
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
     * getCurrentList is read-only, so the new items are appended to a copy and the copy is
     * submitted. For example, 10 shown plus 5 new gives 15. Duplicates are not filtered.
     */
    public void addItems(List<SearchItem> items) {
        List<SearchItem> currentItems = new ArrayList<>(differ.getCurrentList());
        currentItems.addAll(items);

        differ.submitList(currentItems);
    }

    /**
     * Each call inserts a new marker and never removes an earlier one, so calling it twice adds a
     * second authors row.
     */
    public void addAuthorsElement(List<SearchItem> items) {
        SearchItem followedAuthorsItem = new SearchItem();
        followedAuthorsItem.id = FOLLOWED_AUTHORS_ID;
        List<SearchItem> currentItems = new ArrayList<>(differ.getCurrentList());
        // With more than 8 items, the marker goes in at index 7 and becomes the eighth row: 20
        // stories give stories 0 to 6, then the authors row, then stories 7 to 19. With 8 or fewer
        // items, exactly 8 included, it is appended at the end, and on an empty list it becomes
        // the only row.
        if (currentItems.size() > 8) {
            currentItems.add(7, followedAuthorsItem);
        } else {
            currentItems.add(followedAuthorsItem);
        }
        differ.submitList(currentItems);
        // The author list is emptied and refilled in place, so it stays the same instance. The
        // caller's list is copied in, not kept.
        followedAuthorsItems.clear();
        followedAuthorsItems.addAll(items);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The authors type is checked first. Anything that is neither authors nor preview falls
        // through to the plain headline card.
        if (viewType == TYPE_AUTHORS) {
            return new FollowedAuthorsViewHolder(RowFollowedAuthorsBinding.inflate(inflater, parent, false));
        }

        if (viewType == TYPE_PREVIEW) {
            return new ForYouPreviewHolder(CardHeadlineWithPreviewBinding.inflate(inflater, parent, false));
        }

        return new ForYouNoPreviewHolder(CardHeadlineBinding.inflate(inflater, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Not used in the authors branch, which reads followedAuthorsItems instead.
        SearchItem item = differ.getCurrentList().get(position);

        // Each cast matches the holder class that onCreateViewHolder created for the same view
        // type.
        if (holder.getItemViewType() == TYPE_PREVIEW) {
            CardHeadlineWithPreviewBinding binding = ((ForYouPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()));

            binding.imageView.setShapeAppearanceModel(CustomizationConfig.INSTANCE.getThumbShapeAppearanceModel(holder.itemView.getContext(), true));

            binding.titleTextView.setText(item.title != null ? item.title : "");
            binding.titleTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            binding.flagTextView.setVisibility(View.GONE);
            binding.sourceTextView.setVisibility(View.GONE);
            binding.playIconImageView.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            binding.playIconImageView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockAccentColor()));
            // getItemViewType sends only items with a non-empty preview_url here, so the load
            // always has a URL.
            Picasso.get()
                    .load(item.preview_url)
                    .into(binding.imageView);
            // Share and save are hidden in both story layouts of this feed.
            binding.shareButton.setVisibility(View.GONE);
            binding.saveButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                OpenAssetUtils.openAsset(holder.itemView.getContext(), item.id, item.type, "your_stories");
            });

        } else if (holder.getItemViewType() == TYPE_NO_PREVIEW) {

            CardHeadlineBinding binding = ((ForYouNoPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()));
            binding.titleTextView.setText(item.title != null ? item.title : "");
            binding.titleTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            binding.dateTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            binding.flagTextView.setVisibility(View.GONE);
            binding.sourceTextView.setVisibility(View.GONE);
            // The date appears only on the card without a preview. Its text comes from
            // SearchItem.getTimeStamp, which receives the view's context.
            binding.dateTextView.setText(item.getTimeStamp(holder.itemView.getContext()));
            binding.shareButton.setVisibility(View.GONE);
            binding.saveButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(view -> {
                OpenAssetUtils.openAsset(holder.itemView.getContext(), item.id, item.type, "your_stories");
            });
        } else if (holder.getItemViewType() == TYPE_AUTHORS) {

            // This branch ignores the marker item and builds the row from followedAuthorsItems.
            RowFollowedAuthorsBinding binding = ((FollowedAuthorsViewHolder) holder).binding;

            // A new layout manager and a new nested adapter are created on every bind of this row,
            // so each rebind rebuilds the horizontal list.
            binding.rvFollowedAuthors.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The lambda receives the tapped author and opens it by its own id and type with the
            // "liked_author" label.
            binding.rvFollowedAuthors.setAdapter(new SearchHorizontalAdapter(followedAuthorsItems, authorItem -> {
                OpenAssetUtils.openAsset(holder.itemView.getContext(), authorItem.id, authorItem.type, "liked_author");
            }));
        }

    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // getItemViewType runs before onBindViewHolder and reads the same current list, so the two
        // always agree on the item at a position.
        SearchItem item = differ.getCurrentList().get(position);

        // The marker is checked first because it has no preview_url and would otherwise be classed
        // as a plain headline card.
        if (item.id.equals(FOLLOWED_AUTHORS_ID)) {
            return TYPE_AUTHORS;
        }

        // A null or an empty preview_url both count as having no preview.
        if (item.preview_url == null || item.preview_url.isEmpty()) {
            return TYPE_NO_PREVIEW;
        }

        return TYPE_PREVIEW;
    }

    public static class ForYouPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineWithPreviewBinding binding;

        public ForYouPreviewHolder(CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public static class ForYouNoPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineBinding binding;

        public ForYouNoPreviewHolder(CardHeadlineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public static class FollowedAuthorsViewHolder extends RecyclerView.ViewHolder {

        public RowFollowedAuthorsBinding binding;

        public FollowedAuthorsViewHolder(RowFollowedAuthorsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
