/*
 * RecyclerView adapter that lists saved bookmarks in one of two card layouts. Bookmarks with a
 * non-empty previewUrl get a card with an image, and the rest get a text-only card. The flag and
 * source labels are always hidden, since bookmarks supply neither. The save button toggles the
 * bookmark through DbUtil and rebinds the row so its icon matches the database. Tapping the row
 * opens the asset with "bookmarks" as its origin.
 */
package com.callavia.android.sections.adapter;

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
import com.callavia.android.databinding.CardHeadlineBinding;
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PREVIEW = 1;
    private static final int TYPE_NO_PREVIEW = 2;
    /**
     * Held by reference; removing a bookmark in the database does not remove it from this list.
     */
    private final List<Bookmark> bookmarks;

    public BookmarkAdapter(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any viewType other than TYPE_PREVIEW falls through to the text-only holder.
        if (viewType == TYPE_PREVIEW)
            return new BookmarkPreviewHolder(
                    CardHeadlineWithPreviewBinding.inflate(inflater, parent, false));

        return new BookmarkNoPreviewHolder(
                CardHeadlineBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Bookmark bookmark = bookmarks.get(position);

        // The holder type matches what getItemViewType returned for this position, so the cast
        // below holds.
        if (holder.getItemViewType() == TYPE_PREVIEW) {
            CardHeadlineWithPreviewBinding binding = ((BookmarkPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockBackgroundColor()));
            binding.imageView.setShapeAppearanceModel(
                    CustomizationConfig.INSTANCE.getThumbShapeAppearanceModel(
                            holder.itemView.getContext(), true));

            binding.titleTextView.setText(bookmark.title != null ? bookmark.title : "");
            binding.titleTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            // Bookmarks have no flag or source fields, so both labels are hidden on every bind to
            // clear any recycled state.
            binding.flagTextView.setVisibility(View.GONE);
            binding.sourceTextView.setVisibility(View.GONE);
            binding.dateTextView.setText(bookmark.getTimeStamp());
            binding.dateTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());

            binding.playIconImageView.setBackgroundColor(
                    CustomizationConfig.INSTANCE.getBlockAccentColor());
            // The play icon depends on contentType containing "video"; contentType must be
            // non-null here.
            if (bookmark.contentType.contains("video")) binding.playIconImageView.setVisibility(View.VISIBLE);
            else binding.playIconImageView.setVisibility(View.GONE);

            // This view type guarantees a non-empty previewUrl for Picasso to load.
            Picasso.get().load(bookmark.previewUrl).into(binding.imageView);

            binding.shareButton.setOnClickListener(view ->
                    Utility.getInstance().shareArticle(bookmark, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            binding.saveButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            // set save icon based on saved status
            binding.saveButton.setImageResource(DbUtil.isBookmarked(bookmark.id) ?
                    R.drawable.bookmark_fill : R.drawable.bookmark);

            // Tapping on a saved bookmark deletes it from the database and the server, but the row
            // stays in this list with the empty icon. A second tap saves it again with sync.
            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(bookmark);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());    // refresh icon
            });
        } else if (holder.getItemViewType() == TYPE_NO_PREVIEW) {
            CardHeadlineBinding binding = ((BookmarkNoPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockBackgroundColor()));

            binding.titleTextView.setText(bookmark.title != null ? bookmark.title : "");
            binding.titleTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            // Same as the preview card: no flag or source is shown.
            binding.flagTextView.setVisibility(View.GONE);
            binding.dateTextView.setText(bookmark.getTimeStamp());
            binding.dateTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            binding.sourceTextView.setVisibility(View.GONE);

            binding.shareButton.setOnClickListener(view ->
                    Utility.getInstance().shareArticle(bookmark, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            binding.saveButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            // set save icon based on saved status
            binding.saveButton.setImageResource(DbUtil.isBookmarked(bookmark.id) ?
                    R.drawable.bookmark_fill : R.drawable.bookmark);

            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(bookmark);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());    // refresh icon
            });
        }
        // The row opens the asset by id and contentType with "bookmarks" as its origin, for both
        // view types.
        holder.itemView.setOnClickListener(view -> OpenAssetUtils.openAsset(
                holder.itemView.getContext(), bookmark.id, bookmark.contentType, "bookmarks"));
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public int getItemViewType(int position) {
        Bookmark bookmark = bookmarks.get(position);
        // Example: a previewUrl of null or "" gives TYPE_NO_PREVIEW; anything else gives
        // TYPE_PREVIEW.
        if (bookmark.previewUrl == null || bookmark.previewUrl.isEmpty()) {
            return TYPE_NO_PREVIEW;
        }
        return TYPE_PREVIEW;
    }

    /**
     * Holds the binding for direct access to the views after the cast in onBindViewHolder.
     */
    public static class BookmarkPreviewHolder extends RecyclerView.ViewHolder {
        public CardHeadlineWithPreviewBinding binding;
        public BookmarkPreviewHolder(@NonNull CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
    public static class BookmarkNoPreviewHolder extends RecyclerView.ViewHolder {
        public CardHeadlineBinding binding;
        public BookmarkNoPreviewHolder(@NonNull CardHeadlineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
