/*
 * A list of recent editions. Each row shows a thumbnail and a date that Utility has reformatted.
 * Tapping a row opens EEditionPagesActivity and passes the edition's id and its raw date as
 * extras. The list is owned by the adapter, and setRecentEditionList replaces it wholesale.
 */
package com.callavia.android.eedition.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.RecentRowBinding;
import com.callavia.android.eedition.EEditionPagesActivity;
import com.callavia.android.eedition.model.Edition;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecentEditionAdapter extends RecyclerView.Adapter<RecentEditionAdapter.ViewHolder> {
    /**
     * This list is public, so code outside the adapter can read or change it. Such changes are not
     * shown until the adapter is notified.
     */
    public List<Edition> editionList = new ArrayList<>();
    private final Context context;

    public RecentEditionAdapter(Context context) {
        this.context = context;
    }

    /**
     * The incoming list is copied into the adapter's own list, and every row is then redrawn.
     */
    public void setRecentEditionList(List<Edition> recentEditionList) {
        this.editionList.clear();
        this.editionList.addAll(recentEditionList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(RecentRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent ,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Edition edition = editionList.get(position);
        // An empty preview skips the image load, so the ImageView keeps whatever image it already
        // had.
        if(!edition.getPreview().equalsIgnoreCase("")) {
            Picasso.get().load(edition.getPreview()).into(holder.binding.ivThumbnail);
        }
        if(!edition.getEditionDate().equalsIgnoreCase("")) {
            // The formatted string is used only for display. The intent below carries the
            // unformatted date.
            String finalDate = Utility.formateDateFromString(edition.getEditionDate());
            holder.binding.tvDate.setText(finalDate);
        }

        holder.itemView.setOnClickListener(view -> {
            // context should be an Activity, because no new-task flag is added before
            // startActivity.
            Intent intent = new Intent(context, EEditionPagesActivity.class);
            intent.putExtra("edition_id",edition.getId());
            intent.putExtra("edition_date",edition.getEditionDate());
            context.startActivity(intent);

        });

    }

    @Override
    public int getItemCount() {
        return editionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecentRowBinding binding;
        public ViewHolder(@NonNull RecentRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


}
