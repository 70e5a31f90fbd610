/*
 * Shows one row per block section returned by AppConfig.getBlockSections(), each with the
 * section's title and a nested RecyclerView of that section's assets. The list reference is read
 * once in the constructor, so a later change in the config needs a new adapter. Each bind hands
 * the nested RecyclerView a fresh SectionUICardAdapter, and that adapter renders and opens the
 * individual cards.
 */
package com.callavia.android.sections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.config.AppConfig;
import com.callavia.android.feed.model.Block;

import java.util.List;

public class SectionFeatureCardAdapter extends RecyclerView.Adapter<SectionFeatureCardAdapter.SectionFeatureCardHolder> {

    private final LayoutInflater inflator;
    Context context;
    List<Block> blockSections;

    public SectionFeatureCardAdapter(Context context) {
        this.context = context;
        // The adapter keeps this reference for both getItemCount and onBindViewHolder. It may be
        // null, which getItemCount turns into zero rows.
        blockSections = AppConfig.getBlockSections();

        inflator = LayoutInflater.from(context);
    }

    @Override
    public SectionFeatureCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflator.inflate(R.layout.row_section_feature, parent, false);
        return new SectionFeatureCardHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionFeatureCardHolder holder, int position) {
        Block section = blockSections.get(position);
        holder.titleTextView.setText(section.getTitle());

        // A new inner adapter is built on every bind, so a recycled row drops the previous
        // section's cards and shows only this section's assets.
        SectionUICardAdapter sectionUICardAdapter =
                new SectionUICardAdapter(context, section.getAssets());

        holder.recyclerView.setAdapter(sectionUICardAdapter);
    }

    @Override
    public int getItemCount() {
        // A null section list shows an empty list instead of throwing.
        return blockSections != null ? blockSections.size() : 0 ;
    }

    public class SectionFeatureCardHolder extends RecyclerView.ViewHolder {
        View mainView;
        TextView titleTextView;
        RecyclerView recyclerView;

        SectionFeatureCardHolder(View itemView) {
            super(itemView);

            mainView = itemView;
            titleTextView = itemView.findViewById(R.id.tv_title);
            recyclerView = itemView.findViewById(R.id.recyclerView_cards);
        }
    }
}
