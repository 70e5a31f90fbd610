/*
 * Shows a list of Bookmark records as horizontal slider cards in a RecyclerView. Each bind styles
 * the card from CustomizationConfig, loads the preview with Picasso or falls back to a default
 * drawable, shows a play icon for video content, and wires the share, save and open actions. The
 * save button toggles the bookmark in the database through DbUtil and rebinds only that row, so
 * its icon follows the stored state. The list itself is never changed here.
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
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.CardHorizontalSliderBinding;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class BookmarkHorizontalAdapter extends RecyclerView.Adapter<BookmarkHorizontalAdapter.BookmarkHolder> {

    /**
     * Held by reference, not copied. If the caller changes the list, it must notify the adapter
     * itself, since no method here does.
     */
    private final List<Bookmark> bookmarks;


    public BookmarkHorizontalAdapter(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @NonNull
    @Override
    public BookmarkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new BookmarkHolder(CardHorizontalSliderBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkHolder holder, int position) {
        Bookmark item = bookmarks.get(position);
        CardHorizontalSliderBinding binding = holder.binding;

        // Colors and thumbnail shape are re-applied on every bind because holders are recycled
        // between rows.
        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()));

        binding.ivResourceUrl.setShapeAppearanceModel(CustomizationConfig.INSTANCE.getThumbShapeAppearanceModel(holder.itemView.getContext(), false));

        // A null title is shown as empty text, so a recycled card never keeps the previous row's
        // title.
        binding.tvTitle.setText(item.title != null ? item.title : "");
        binding.tvTitle.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
        // The flag and source views of the shared card layout are hidden for bookmarks.
        binding.flagTextView.setVisibility(View.GONE);
        binding.tvSource.setVisibility(View.GONE);

        binding.playIconImageView.setBackgroundColor(CustomizationConfig.INSTANCE.getBlockAccentColor());
        // contentType is read without a null check, so each bookmark needs one. Any type
        // containing "video", such as "video/mp4", shows the play icon.
        if (item.contentType.contains("video")) {
            binding.playIconImageView.setVisibility(View.VISIBLE);
        } else {
            binding.playIconImageView.setVisibility(View.GONE);
        }

        // A null or empty previewUrl skips Picasso and shows the bundled default image instead.
        if (item.previewUrl != null && !item.previewUrl.isEmpty()) {
            Picasso.get()
                    .load(item.previewUrl)
                    .into(binding.ivResourceUrl);
        } else {
            binding.ivResourceUrl.setImageResource(R.drawable.default_image);
        }

        binding.shareButton.setOnClickListener(view -> {
            Utility.getInstance().shareArticle(item, holder.itemView.getContext());
        });
        binding.shareButton.setImageTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
        binding.saveButton.setImageTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
        // The filled or outline icon is chosen from the database on every bind, not from state
        // kept in the adapter.
        binding.saveButton.setImageResource(DbUtil.isBookmarked(item.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
        // After the toggle, only this row is rebound, which re-runs isBookmarked and flips the
        // icon.
        binding.saveButton.setOnClickListener(view -> {
            DbUtil.toggleBookmark(item);
            // The position is read at click time rather than captured at bind time, because the
            // row may have moved since it was bound.
            notifyItemChanged(holder.getAbsoluteAdapterPosition());
        });

        // Opens the bookmarked asset by id and content type, passing "bookmarks" as the label
        // argument.
        holder.itemView.setOnClickListener(view -> {
            OpenAssetUtils.openAsset(holder.itemView.getContext(), item.id, item.contentType, "bookmarks");
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the held list, so it reflects any change the caller makes
        // to that list.
        return bookmarks.size();
    }

    public static class BookmarkHolder extends RecyclerView.ViewHolder {

        public CardHorizontalSliderBinding binding;

        public BookmarkHolder(CardHorizontalSliderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
