/*
 * Shows a list of article authors, each with a name, an optional title and avatar, and a follow
 * toggle. onBindViewHolder reads follow state from Prefs to choose the label and icon. A tap on
 * the toggle flips that state in Prefs, reports it to AnalyticsCollector and redraws the row so it
 * shows the new state. A tap anywhere else on the row opens the author's screen.
 */
package com.callavia.android.articledetail.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.articledetail.model.Author
import com.callavia.android.author.AuthorActivity
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleItemAuthorBinding
import com.callavia.android.db.Prefs

class AuthorAdapter(val authors: List<Author>): RecyclerView.Adapter<AuthorAdapter.AuthorHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorHolder {

        val inflater = LayoutInflater.from(parent.context)
        val binding = ArticleItemAuthorBinding.inflate(inflater, parent, false)

        return AuthorHolder(binding)
    }

    override fun onBindViewHolder(holder: AuthorHolder, position: Int) {

        val author = authors[position]

        // First and last names are joined with one space, so "Ana" and "Ruiz" give "Ana Ruiz", and
        // an empty last name leaves a trailing space.
        holder.binding.tvName.text = String.format("%s %s", author.firstName, author.lastName)
        // The unit comes from Prefs.getTypedValue, and the size from Prefs.getFontValue given 14
        // for the name and 12 for the title.
        holder.binding.tvName.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14))
        holder.binding.tvName.setTextColor(CustomizationConfig.articleTextColor)

        // Visibility is set in both branches because holders are recycled, and otherwise a
        // previous author's title or avatar could stay on screen.
        if(author.title.isNotEmpty()) {
            holder.binding.tvTitle.visibility = View.VISIBLE
            holder.binding.tvTitle.text = author.title
            holder.binding.tvTitle.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(12))
        } else {
            holder.binding.tvTitle.visibility = View.GONE
        }

        if(author.avatarUrl.isNotEmpty()) {
            holder.binding.ivAvatar.visibility = View.VISIBLE

            // Picasso loads the image asynchronously into the view, with no placeholder set.
            Picasso.get().load(author.avatarUrl)
                    .into(holder.binding.ivAvatar)
        } else {
            holder.binding.ivAvatar.visibility = View.GONE
        }

        // The label and icon show the follow state as it was at bind time.
        if(Prefs.isAuthorFollowed(author.id)) {
            holder.binding.tvFollow.setText(R.string.following)
            holder.binding.ivFollow.setImageResource(R.drawable.ic_check_circle)
        } else {
            holder.binding.tvFollow.setText(R.string.follow_for_latest)
            holder.binding.ivFollow.setImageResource(R.drawable.ic_notifications)
        }

        holder.binding.tvFollow.setOnClickListener {
            // Follow state is read again at tap time, so the toggle flips the current stored value
            // and not the one this row was bound with.
            if(Prefs.isAuthorFollowed(author.id)) {
                Prefs.unfollowAuthor(author.id)
                AnalyticsCollector.followAuthor(author.id, false , "Article detail")
            } else {
                Prefs.followAuthor(author.id)
                AnalyticsCollector.followAuthor(author.id, true , "Article detail")
            }
            // Rebinding the row makes it re-read Prefs and show the new label and icon.
            notifyItemChanged(position)
        }

        holder.itemView.setOnClickListener {
            AuthorActivity.launchNewInstance(holder.itemView.context, author)
        }
    }

    override fun getItemCount(): Int {
        return authors.size
    }

    class AuthorHolder(val binding: ArticleItemAuthorBinding): RecyclerView.ViewHolder(binding.root) {}
}
