package com.callavia.android.customviews

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.callavia.android.feed.model.Card

/**
 * A grid of cards in which a banner card takes a whole row.
 */
class GridAdLayoutManager(context: Context, spanCount: Int, assets: List<Card>) :
    GridLayoutManager(context, spanCount) {
    init {
        spanSizeLookup = object : SpanSizeLookup() {
            // Positions must index the same list the adapter shows. Otherwise this reads the wrong
            // card or goes out of bounds.
            override fun getSpanSize(position: Int) = if (assets[position].isBanner) spanCount else 1
        }
    }
}
