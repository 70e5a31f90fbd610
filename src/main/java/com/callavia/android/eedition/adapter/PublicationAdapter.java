/*
 * A row of publication tabs. The selected tab shows a bottom line and a bold title. The adapter
 * owns its own list, which setPublicationList replaces. A tap reports the publication id to the
 * listener, moves the selection to that position and redraws every row, so the old tab loses its
 * styling.
 */
package com.callavia.android.eedition.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.databinding.PublicationRowBinding;
import com.callavia.android.eedition.model.Publication;

import java.util.ArrayList;
import java.util.List;

public class PublicationAdapter extends RecyclerView.Adapter<PublicationAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is owned by the adapter. Incoming lists are copied into it, so later changes to the
     * caller's list do not affect what is shown.
     */
    private List<Publication> publicationList = new ArrayList<>();
    /**
     * The first tab is selected by default.
     */
    private int selectedIndex = 0;
    private final PublicationClickListener publicationClickListener;

    public PublicationAdapter(Context context, PublicationClickListener publicationClickListener) {
        this.context = context;
        this.publicationClickListener = publicationClickListener;
    }

    /**
     * The old contents are cleared and replaced, then every row is redrawn. A null argument fails
     * at addAll.
     */
    public void setPublicationList(List<Publication> publicationList) {
        this.publicationList.clear();
        this.publicationList.addAll(publicationList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(PublicationRowBinding.inflate(LayoutInflater.from(parent.getContext()),parent , false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Publication publication = publicationList.get(position);

        // When the name is empty, the title text is left as it is.
        if (!publication.getName().equalsIgnoreCase("")) {
            holder.binding.tvTitle.setText(publication.getName());
        }

        // Both branches set the visibility and the typeface, so a recycled row is always restyled
        // to match its own selection state.
        if (selectedIndex == position) {
            holder.binding.viewBottomLine.setVisibility(View.VISIBLE);
            holder.binding.tvTitle.setTypeface(null, Typeface.BOLD);

        } else {
            holder.binding.viewBottomLine.setVisibility(View.GONE);
            holder.binding.tvTitle.setTypeface(null, Typeface.NORMAL);

        }

        // The listener runs before the selection changes. notifyDataSetChanged then rebinds all
        // rows, which clears the old tab's line and bold title.
        holder.itemView.setOnClickListener(view -> {
            publicationClickListener.onTabClick(publication.getId());
            selectedIndex = position;
            notifyDataSetChanged();

        });
    }

    @Override
    public int getItemCount() {
        return publicationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public PublicationRowBinding binding;
        public ViewHolder(@NonNull PublicationRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface PublicationClickListener {
        void onTabClick(String pubId);
    }
}
