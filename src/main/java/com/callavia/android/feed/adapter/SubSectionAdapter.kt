/*
 * Shows section topics as a row of padded text labels and keeps the index of the selected one. A
 * tap moves the selection, redraws the old and new rows, and passes the topic to the listener
 * given through setListener.
 */
package com.callavia.android.feed.adapter

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.sections.model.SectionTopic
import com.callavia.android.utilities.Utility

/**
 * The bar of sub-sections above a section feed; the tapped topic is shown in bold and handed to
 * the listener. The first topic starts out selected.
 */
class SubSectionAdapter : RecyclerView.Adapter<SubSectionAdapter.SubSectionHolder>() {

    private val topics = mutableListOf<SectionTopic>()
    private var listener: (SectionTopic) -> Unit = {}
    /**
     * Index of the bold row; setValues resets it to 0, the first topic.
     */
    private var selected = 0

    fun setValues(values: MutableList<SectionTopic>) {
        topics.clear()
        topics.addAll(values)
        selected = 0
        notifyDataSetChanged()
    }

    fun setListener(listener: (SectionTopic) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = topics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSectionHolder {
        // 12 dp is turned into pixels for this screen's density.
        val padding = Utility.dpToPx(12f, parent.context)
        return SubSectionHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: SubSectionHolder, position: Int) {
        val topic = topics[position]
        holder.textView.text = topic.title
        holder.textView.setTextColor(CustomizationConfig.navBarTextColor)
        holder.textView.setTypeface(null, if (position == selected) Typeface.BOLD else Typeface.NORMAL)
        holder.textView.setOnClickListener {
            // The old row is redrawn normal and the new one bold: tapping row 3 while row 0 is
            // selected rebinds rows 0 and 3. absoluteAdapterPosition is read at tap time, since
            // the position given at bind time may be out of date by then.
            notifyItemChanged(selected)
            selected = holder.absoluteAdapterPosition
            notifyItemChanged(selected)
            listener(topic)
        }
    }

    class SubSectionHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
