/*
 * Feeds a horizontal list of tappable labels. setValues frames the topic titles with two fixed
 * keys, and each bound row shows a label chosen by its position but reports its stored key on tap.
 * For example, setValues(["Sports","Tech"]) gives four rows: the headlines string, "Sports",
 * "Tech" and the edit-topics string. A tap on row 2 passes "Tech" to the listener.
 */
package com.callavia.android.foryou.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.R;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The favorite topics slider: "Headlines" first, then the topic titles, then the entry that opens
 * the topic settings. A tap hands the listener "headlines", the topic's title or "topic_settings".
 */
public class HorizontalTopicsAdapter extends RecyclerView.Adapter<HorizontalTopicsAdapter.TopicHolder> {

    /**
     * Empty until setValues runs, so the list shows zero rows before the first call. With an empty
     * topic list there are two rows.
     */
    private final List<String> tags = new ArrayList<>();
    /**
     * A no-op default, so taps before setListener do nothing and never hit a null.
     */
    private Function1<String, Unit> listener = tag -> Unit.INSTANCE;

    public void setValues(List<String> topics) {
        tags.clear();
        tags.add("headlines");
        tags.addAll(topics);
        tags.add("topic_settings");
        // The whole list changes, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void setListener(Function1<String, Unit> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TopicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int padding = Utility.dpToPx(12, parent.getContext());
        textView.setPadding(padding, padding, padding, padding);
        return new TopicHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicHolder holder, int position) {
        String tag = tags.get(position);
        // Labels come from the position, so only the first and last rows use string resources; a
        // topic titled "headlines" in between still shows its own title.
        if (position == 0) {
            holder.textView.setText(R.string.headlines);
        } else if (position == tags.size() - 1) {
            holder.textView.setText(R.string.edit_topics);
        } else {
            holder.textView.setText(tag);
        }
        holder.textView.setTextColor(CustomizationConfig.INSTANCE.getNavBarTextColor());
        // Captures the key rather than the position, and each rebind replaces the click handler.
        holder.textView.setOnClickListener(v -> listener.invoke(tag));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public static class TopicHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        public TopicHolder(@NonNull TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
