/*
 * RecyclerView adapter that shows reading-history entries in one of two card layouts. Entries with
 * a non-empty thumbnail get a card with an image, and the rest get a text-only headline card.
 * getItemViewType picks the layout, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder fills the title, flag, source, date and buttons using CustomizationConfig
 * colors. The save button toggles the bookmark through DbUtil and rebinds the row so its icon
 * matches the stored state. Tapping the row opens the asset with "reading_history" as its origin.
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
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class ArticleHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants; the values only need to differ from each other.
     */
    private static final int TYPE_PREVIEW = 1;
    private static final int TYPE_NO_PREVIEW = 2;
    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private final List<ArticleHistory> articles;

    public ArticleHistoryAdapter(List<ArticleHistory> history) {
        this.articles = history;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any viewType other than TYPE_PREVIEW gets the text-only holder.
        if (viewType == TYPE_PREVIEW)
            return new HistoryPreviewHolder(
                    CardHeadlineWithPreviewBinding.inflate(inflater, parent, false));

        else return new HistoryNoPreviewHolder(
                    CardHeadlineBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ArticleHistory article = articles.get(position);
        // The holder was created from getItemViewType for this same position, so its type matches
        // its class and the cast below holds.
        if (holder.getItemViewType() == TYPE_PREVIEW) {
            CardHeadlineWithPreviewBinding binding = ((HistoryPreviewHolder) holder).binding;

            // Colors and visibilities are set again on every bind because holders are recycled
            // between rows and would otherwise keep the previous row's state.
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockBackgroundColor()));
            binding.imageView.setShapeAppearanceModel(
                    CustomizationConfig.INSTANCE.getThumbShapeAppearanceModel(
                            holder.itemView.getContext(), true));

            binding.titleTextView.setText(article.title != null ? article.title : "");
            binding.titleTextView.setTextColor(
                    CustomizationConfig.INSTANCE.getBlockTextColor());

            // flags holds a single string, which DbUtil.saveArticleHistory fills with the first
            // flag or ""; null or empty hides the label.
            if (article.flags == null || article.flags.isEmpty()) {
                binding.flagTextView.setVisibility(View.GONE);
            } else {
                binding.flagTextView.setVisibility(View.VISIBLE);
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(
                        article.flags));
                binding.flagTextView.setText(article.flags.toUpperCase());
            }
            // A null source hides the view; otherwise its visibility comes from the config, so the
            // source can still end up hidden.
            if (article.source == null) {
                binding.sourceTextView.setVisibility(View.GONE);
            } else {
                binding.sourceTextView.setVisibility(
                        CustomizationConfig.INSTANCE.getBlockSourceVisibility());
                binding.sourceTextView.setText(article.source);
                binding.sourceTextView.setTextColor(
                        CustomizationConfig.INSTANCE.getBlockTextColor());
            }

            binding.dateTextView.setText(article.getTimeStamp());
            binding.dateTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());

            binding.playIconImageView.setBackgroundColor(
                    CustomizationConfig.INSTANCE.getBlockAccentColor());
            // The play icon shows when assetType contains "video"; assetType must be non-null
            // here.
            if (article.assetType.contains("video")) binding.playIconImageView.setVisibility(View.VISIBLE);
            else binding.playIconImageView.setVisibility(View.GONE);

            // This view type guarantees a non-empty thumbnail, so Picasso always gets a path to
            // load.
            Picasso.get().load(article.thumbnail).into(binding.imageView);

            binding.shareButton.setOnClickListener(view ->
                    Utility.getInstance().shareArticle(article, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            binding.saveButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            // set save icon based on saved status
            binding.saveButton.setImageResource(DbUtil.isBookmarked(article.id) ?
                    R.drawable.bookmark_fill : R.drawable.bookmark);

            // Uses the ArticleHistory overload, so the saved bookmark has no resource URL. The
            // position is read at click time because the row may have moved since bind, and
            // notifyItemChanged rebinds it so the icon query runs again.
            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(article);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());    // refresh icon
            });
        } else if (holder.getItemViewType() == TYPE_NO_PREVIEW) {
            CardHeadlineBinding binding = ((HistoryNoPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockBackgroundColor()));

            binding.titleTextView.setText(article.title != null ? article.title : "");
            binding.titleTextView.setTextColor(
                    CustomizationConfig.INSTANCE.getBlockTextColor());

            // Same flag rule as the preview card: a null or empty flag hides the label.
            if (article.flags == null || article.flags.isEmpty()) {
                binding.flagTextView.setVisibility(View.GONE);
            } else {
                binding.flagTextView.setVisibility(View.VISIBLE);
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(
                        article.flags));
                binding.flagTextView.setText(article.flags.toUpperCase());
            }
            binding.dateTextView.setText(article.getTimeStamp());
            binding.dateTextView.setTextColor(CustomizationConfig.INSTANCE.getBlockTextColor());
            if (article.source == null) {
                binding.sourceTextView.setVisibility(View.GONE);
            } else {
                binding.sourceTextView.setVisibility(
                        CustomizationConfig.INSTANCE.getBlockSourceVisibility());
                binding.sourceTextView.setText(article.source);
                binding.sourceTextView.setTextColor(
                        CustomizationConfig.INSTANCE.getBlockTextColor());
            }

            binding.shareButton.setOnClickListener(view ->
                    Utility.getInstance().shareArticle(article, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            binding.saveButton.setImageTintList(ColorStateList.valueOf(
                    CustomizationConfig.INSTANCE.getBlockSecondaryColor()));
            // set save icon based on saved status
            binding.saveButton.setImageResource(DbUtil.isBookmarked(article.id) ?
                    R.drawable.bookmark_fill : R.drawable.bookmark);

            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(article);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());    // refresh icon
            });
        }
        // Set for both view types, so tapping any row opens the entry by id and assetType.
        holder.itemView.setOnClickListener(view -> OpenAssetUtils.openAsset(
                holder.itemView.getContext(), article.id, article.assetType, "reading_history"));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        ArticleHistory article = articles.get(position);
        // Example: a thumbnail of "" or null gives TYPE_NO_PREVIEW; any other string gives
        // TYPE_PREVIEW.
        if (article.thumbnail == null || article.thumbnail.isEmpty()) {
            return TYPE_NO_PREVIEW;
        }
        return TYPE_PREVIEW;
    }

    /**
     * Keeps the binding so onBindViewHolder can reach the views directly after the cast.
     */
    public static class HistoryPreviewHolder extends RecyclerView.ViewHolder {
        public CardHeadlineWithPreviewBinding binding;
        public HistoryPreviewHolder(@NonNull CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
    public static class HistoryNoPreviewHolder extends RecyclerView.ViewHolder {
        public CardHeadlineBinding binding;
        public HistoryNoPreviewHolder(@NonNull CardHeadlineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
