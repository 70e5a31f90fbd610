/*
 * Shows a bottom sheet that lists the recommended feed plus each saved For You section, with a
 * checkmark on the current selection. create stores the selection and the callback in fields and
 * then shows the dialog. The inner adapter reads the saved section list from Prefs in both
 * getItemCount and onBindViewHolder, so row i maps to section i-1. Tapping a row reports that
 * topic to the listener and dismisses the sheet.
 */
package com.callavia.android.foryou.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.databinding.DialogForYouTopicsBinding;
import com.callavia.android.databinding.ItemForYouDialogBinding;
import com.callavia.android.db.Prefs;

public class DialogForYouTopics extends BottomSheetDialogFragment {

    public interface SelectionListener {
        void onSelected(String topic);
    }

    /**
     * The fields are assigned before show, so they are already set when onCreateView binds the
     * rows; the fragment is shown under the tag "dialog".
     */
    public static void create(int position, String selection, FragmentManager fragmentManager, SelectionListener listener) {
        final DialogForYouTopics dialog = new DialogForYouTopics();
        dialog.position = position;
        dialog.selection = selection;
        dialog.listener = listener;
        dialog.show(fragmentManager, "dialog");
    }

    private int position;
    private String selection;
    private SelectionListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final DialogForYouTopicsBinding binding = DialogForYouTopicsBinding.inflate(inflater, container, false);

        // getDialog can return null, so the title-less window and the transparent background are
        // applied only when a dialog window exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        binding.rvTopics.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvTopics.setAdapter(new TopicAdapter());
        return binding.getRoot();
    }

    private static class TopicHolder extends RecyclerView.ViewHolder {
        ItemForYouDialogBinding binding;

        public TopicHolder(ItemForYouDialogBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class TopicAdapter extends RecyclerView.Adapter<TopicHolder> {
        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new TopicHolder(ItemForYouDialogBinding.inflate(inflater, parent, false));
        }

        @Override
        public void onBindViewHolder(TopicHolder holder, int position) {
            // The first row is always the recommended feed, followed by the saved sections
            final String topic = position == 0 ? "recommended" : Prefs.getForYouSections().get(position - 1);
            holder.binding.tvTitle.setText(ProfileConfig.getTopicLabel(requireContext(), topic));
            // INVISIBLE rather than GONE keeps the checkmark's space in every row, and equals
            // yields false when selection is null, so no row is marked.
            holder.binding.ivCheckmark.setVisibility(topic.equals(selection) ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener((v) -> {
                // With no listener set, a tap only dismisses the sheet.
                if (listener != null) {
                    listener.onSelected(topic);
                }
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            // The extra row is the recommended entry at position 0; with no saved sections the
            // sheet shows just that row.
            return Prefs.getForYouSections().size() + 1;
        }
    }
}
