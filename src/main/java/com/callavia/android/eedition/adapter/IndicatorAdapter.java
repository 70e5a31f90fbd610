/*
 * A horizontal strip of page thumbnails. Each row shows a page preview, loaded with Picasso, and a
 * page label. The selected page has a blue bar under it. Two pieces of state work together:
 * selectedIndex holds which position is selected, and selectView holds the bar view of the last
 * selected row. A click can therefore clear the old highlight directly, without rebinding the
 * whole list, and then report the page position to the Callback.
 */
package com.callavia.android.eedition.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.LayoutIndicatorItemBinding;
import com.callavia.android.eedition.model.PageModel;

import java.util.ArrayList;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, so changes the caller makes show up only after the
     * adapter is notified of them.
     */
    private final ArrayList<PageModel> pageModelArrayList;
    private final Callback listener;
    /**
     * This points at the bottom bar of whichever row was last highlighted, so a click can make
     * that bar transparent.
     */
    private View selectView;
    /**
     * Starts at 0, so the first page is highlighted until something else is chosen.
     */
    private int selectedIndex;


    public IndicatorAdapter(Context context, ArrayList<PageModel> pageModelArrayList, Callback listener) {
        this.context = context;
        this.pageModelArrayList = pageModelArrayList;
        this.listener = listener;
        selectedIndex = 0;
    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so layout params resolve, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        return new IndicatorViewHolder(LayoutIndicatorItemBinding.inflate(LayoutInflater.from(context),parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final IndicatorViewHolder viewHolder, final int position) {
        PageModel pageModel = pageModelArrayList.get(position);

        Picasso.get().load(pageModel.getPreview()).into(viewHolder.logo);
        viewHolder.tvNoOfPage.setText(pageModel.getPage());
        // The selected row gets a blue, visible bar and is remembered in selectView. Other rows
        // only get a transparent background; their visibility is left unchanged.
        if (selectedIndex == position) {
            viewHolder.bottomIndicator.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.bottomIndicator.setVisibility(View.VISIBLE);
            selectedIndex = position;
            selectView = viewHolder.bottomIndicator;
        } else {
            viewHolder.bottomIndicator.setBackgroundColor(Color.TRANSPARENT);
        }


        // The listener captures the position from bind time. For example, with selectedIndex 2, a
        // click on row 5 turns row 5's bar blue, makes row 2's bar transparent, sets selectedIndex
        // to 5 and calls onTitleClicked(5).
        viewHolder.clicker.setOnClickListener(view -> {
            viewHolder.bottomIndicator.setBackgroundColor(context.getResources().getColor(R.color.blue));
            viewHolder.bottomIndicator.setVisibility(View.VISIBLE);
            if (selectedIndex != position) {
                // The identity check matters when the old row's holder has been recycled into this
                // row: in that case selectView is this row's bar, and clearing it would erase the
                // new highlight.
                if (null != selectView && selectView != viewHolder.bottomIndicator) {
                    selectView.setBackgroundColor(Color.TRANSPARENT);
                }

            }
            selectView = viewHolder.bottomIndicator;
            selectedIndex = position;
            listener.onTitleClicked(position);
        });
    }


    @Override
    public int getItemCount() {
        return pageModelArrayList.size();

    }

    /**
     * Holds direct references to the bound views. The clickable area is binding.clickr, not the
     * whole item view.
     */
    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public LinearLayout bottomIndicator;
        public TextView tvNoOfPage;
        public View clicker;

        IndicatorViewHolder(LayoutIndicatorItemBinding binding) {
            super(binding.getRoot());
            logo = binding.logo;
            clicker = binding.clickr;
            tvNoOfPage = binding.tvNoOfPage;
            bottomIndicator = binding.bottomIndicator;
        }
    }

    /**
     * Only the field is updated here. The highlight changes on screen only when rows are bound
     * again.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public interface Callback {
        void onTitleClicked(int pagePos);
    }
}
