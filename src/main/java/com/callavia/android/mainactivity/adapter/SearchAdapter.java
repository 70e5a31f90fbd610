/*
 * Shows SearchItem rows in a RecyclerView and picks one of two card layouts per row: items with a
 * non-empty preview_url get a card with a thumbnail, and the rest get a text-only card. setItems
 * hands a copy of the list to an AsyncListDiffer, which computes the changes and notifies the
 * adapter, and every read of the data goes through differ.getCurrentList(). Both holder types hide
 * the flag, share and save controls, apply block colors unless noBackground is set, and pass taps
 * to listener with the item and its position.
 */
package com.callavia.android.mainactivity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.mainactivity.model.SearchItem;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final LayoutInflater inflator;

    public interface SearchClickListener {

        void searchItemClicked(SearchItem item, int position);

    }

    /**
     * Optional: when it is null, taps on rows are ignored. The holders read it at click time, so
     * it can be set after the adapter is built.
     */
    public SearchClickListener listener;

    /**
     * Read only when a holder is constructed; true skips the block background tint and the text
     * colors.
     */
    private boolean noBackground = false;

    /**
     * Passing this adapter lets the differ send insert, remove and change notifications to it once
     * a diff finishes.
     */
    private final AsyncListDiffer<SearchItem> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<SearchItem>() {


        @Override
        public boolean areItemsTheSame(@NonNull SearchItem oldItem, @NonNull SearchItem newItem) {
            // Row identity is the id field, so id must be non-null on old items, and two items
            // with equal ids count as the same row even if their other fields differ.
            return oldItem.id.equals(newItem.id);
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@NonNull SearchItem oldItem, @NonNull SearchItem newItem) {
            return oldItem.equals(newItem);
        }
    });

    public SearchAdapter(Context context) {
        inflator = LayoutInflater.from(context);
    }

    public SearchAdapter(Context context, boolean noBackground) {
        inflator = LayoutInflater.from(context);
        this.noBackground = noBackground ;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;

        // Type 0 comes from getItemViewType for items with a preview URL; any other value, which
        // in practice is 1, gets the plain card.
        if ( viewType == 0 ) {
            itemView = inflator.inflate(R.layout.card_headline_with_preview, parent, false);
           return new SearchPreviewViewHolder(itemView);
        }
        else {
            itemView = inflator.inflate(R.layout.card_headline, parent, false);
            return new SearchViewHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        SearchItem item = differ.getCurrentList().get(position);

        // This is the same test as getItemViewType, so each cast below matches the holder built in
        // onCreateViewHolder; if the two tests ever diverge, the cast throws ClassCastException.
        if ( item.preview_url == null || item.preview_url.equals("") ) {

            // Set the item to not have a preview image

            SearchViewHolder searchViewHolder = (SearchViewHolder ) holder;


            searchViewHolder.titleTextView.setText(item.title);
            searchViewHolder.sourceTextView.setText(Utility.capitalizeFirstLetter(item.type));
            // The published_s resource string is used as a format pattern and receives the date
            // text from convertDate2.
            searchViewHolder.dateTextView.setText(String.format(holder.itemView.getContext().getString(R.string.published_s), Utility.getInstance().convertDate2(item.start_time)));

        } else {

            // Set the item as one that can have a preview image

            SearchPreviewViewHolder searchPreviewViewHolder = ( SearchPreviewViewHolder ) holder;

            // The play icon shows only when type is exactly "video"; calling type.equals requires
            // type to be non-null.
            searchPreviewViewHolder.playIconImageView.setVisibility(item.type.equals("video") ? View.VISIBLE : View.GONE);
            searchPreviewViewHolder.playIconImageView.setBackgroundColor(CustomizationConfig.INSTANCE.getBlockAccentColor());
            searchPreviewViewHolder.dateTextView.setText(String.format(holder.itemView.getContext().getString(R.string.published_s), Utility.getInstance().convertDate2(item.start_time)));
            // Picasso loads the image asynchronously into the thumbnail; this branch runs only
            // when preview_url is non-empty.
            Picasso.get().load(item.preview_url).into(searchPreviewViewHolder.imageView);
            // The shape is fetched from CustomizationConfig on every bind, so recycled views pick
            // up the current setting.
            searchPreviewViewHolder.imageView.setShapeAppearanceModel(CustomizationConfig.INSTANCE.getThumbShapeAppearanceModel(holder.itemView.getContext(), true));
            searchPreviewViewHolder.titleTextView.setText(item.title);
            searchPreviewViewHolder.sourceTextView.setText(Utility.capitalizeFirstLetter(item.type));

        }

    }

    @Override
    public int getItemCount() {
        // Counts the differ's current list, which may lag behind the latest setItems call while a
        // diff is still running.
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {

        SearchItem item = differ.getCurrentList().get(position);

        // Example: a null or "" preview_url gives 1 (card_headline), and any other text gives 0
        // (card_headline_with_preview).
        if ( item.preview_url == null || item.preview_url.equals("") ) {
            return 1;
        } else {
            return 0;
        }

    }

    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTextView;
        TextView dateTextView;
        TextView sourceTextView;
        ImageButton shareButton;
        ImageButton saveButton;
        TextView flagTextView;

        SearchViewHolder( View itemView ) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById( R.id.titleTextView );
            dateTextView = itemView.findViewById(R.id.dateTextView);
            shareButton = itemView.findViewById(R.id.shareButton);
            saveButton = itemView.findViewById(R.id.saveButton);
            flagTextView = itemView.findViewById(R.id.flagTextView);
            sourceTextView = itemView.findViewById(R.id.sourceTextView);

            // These controls exist in the layout, but no shown code makes them visible again for
            // search rows.
            flagTextView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);

            // Colors are applied once per holder rather than on each bind, since they depend only
            // on noBackground and the config, not on the item.
            if ( !noBackground ) {
                itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()) );
                titleTextView.setTextColor( CustomizationConfig.INSTANCE.getBlockTextColor() );
                dateTextView.setTextColor( CustomizationConfig.INSTANCE.getBlockTextColor() );
                sourceTextView.setTextColor( CustomizationConfig.INSTANCE.getBlockTextColor() );
            }

        }

        @Override
        public void onClick(View v) {
            if ( listener != null ) {
                // Looks up the item by the holder's absolute position at tap time, so the reported
                // item reflects list updates made after binding.
                listener.searchItemClicked(differ.getCurrentList().get(getAbsoluteAdapterPosition()), getAbsoluteAdapterPosition());
            }
        }

    }

    public class SearchPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTextView;
        TextView dateTextView;
        TextView sourceTextView;
        TextView flagTextView;
        ImageButton shareButton;
        ImageButton saveButton;
        ShapeableImageView imageView;
        ImageView playIconImageView;

        SearchPreviewViewHolder( View itemView ) {
            super(itemView);

            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            imageView = itemView.findViewById( R.id.imageView );
            shareButton = itemView.findViewById(R.id.shareButton);
            saveButton = itemView.findViewById(R.id.saveButton);
            playIconImageView = itemView.findViewById(R.id.playIconImageView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            sourceTextView = itemView.findViewById(R.id.sourceTextView);
            flagTextView = itemView.findViewById(R.id.flagTextView);

            flagTextView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);

            if ( !noBackground ) {
                itemView.setBackgroundTintList(ColorStateList.valueOf(CustomizationConfig.INSTANCE.getBlockBackgroundColor()) );
                titleTextView.setTextColor( CustomizationConfig.INSTANCE.getBlockTextColor() );
                dateTextView.setTextColor( CustomizationConfig.INSTANCE.getBlockTextColor() );
                sourceTextView.setTextColor( CustomizationConfig.INSTANCE.getBlockTextColor() );
            }
        }

        @Override
        public void onClick(View v) {
            if ( listener != null ) {
                listener.searchItemClicked(differ.getCurrentList().get(getAbsoluteAdapterPosition()), getAbsoluteAdapterPosition());
            }
        }

    }

    public void setItems(List<SearchItem> items) {
        // Copying gives the differ a new list instance, so a caller's list that is later mutated
        // and resubmitted is still diffed instead of being ignored as the same object; items must
        // not be null.
        differ.submitList(new ArrayList<>(items));
    }

}
