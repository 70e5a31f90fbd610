/*
 * Renders a list of Card assets as tiles with a title and an image, loading the image with
 * Picasso, and opens the tapped asset through OpenAssetUtils with the source label "sections".
 * SectionFeatureCardAdapter creates one of these per section row. The holder is an inner class, so
 * its click handler reads this adapter's assets list by position at tap time; that list has to
 * stay in step with what is on screen.
 */
package com.callavia.android.sections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.feed.model.Card;

import java.util.List;

public class SectionUICardAdapter extends RecyclerView.Adapter<SectionUICardAdapter.SectionUICardHolder> {

    private final LayoutInflater inflator;
    Context context;

    List<Card> assets;

    public SectionUICardAdapter(Context context, List<Card> assets) {
        this.context = context;

        inflator = LayoutInflater.from(context);

        this.assets = assets;
    }

    @Override
    public SectionUICardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflator.inflate(R.layout.adapter_section_feature, parent, false);
        return new SectionUICardHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionUICardHolder holder, int position) {
        Card asset =  assets.get(position);
        holder.titleTextView.setText(asset.getTitle());

        // The resource URL is preferred and the thumbnail is the fallback; when both are empty no
        // image request is made and the layout's own image stays. Both getters are dereferenced
        // directly, so neither may return null.
        if (!asset.getResourceUrl().isEmpty()) {
            Picasso.get()
                    .load(asset.getResourceUrl())
                    .placeholder(R.drawable.default_image)
                    .into(holder.imageView);

        } else if (!asset.getThumbnail().isEmpty()) {
            Picasso.get()
                    .load(asset.getThumbnail())
                    .placeholder(R.drawable.default_image)
                    .into(holder.imageView);
        }

        // With recycling off, RecyclerView never moves this holder to another card, so a Picasso
        // load still in flight cannot land in a row now showing a different asset. The cost is a
        // fresh inflation for each card that scrolls in.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return assets != null ? assets.size() : 0 ;
    }

    public class SectionUICardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mainView;
        ImageView imageView;
        TextView titleTextView;

        SectionUICardHolder(View itemView) {
            super(itemView);

            mainView = itemView;
            // The holder itself is the click listener for the whole tile.
            mainView.setOnClickListener(this);

            this.imageView = itemView.findViewById(R.id.iv_resource_url);
            titleTextView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at tap time rather than captured at bind time, so it
            // follows any shift in the adapter.
            int position = getAbsoluteAdapterPosition();
            Card asset = assets.get(position);

            // A card with an empty uuid ignores the tap, since there is nothing to open.
            if (!asset.getUuid().isEmpty()) {
                OpenAssetUtils.openAsset(context, asset.getUuid(), asset.getAssetType(), "sections");
            }
        }
    }
}
