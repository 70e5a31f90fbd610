/*
 * Binds the notification prompt block of an article detail: it outlines the row's background in
 * the prompt color, shows the HTML nudge title, and fills a nested list with prompts that
 * NotificationConfig picks for the current article. The adapter is kept in a field so that
 * updateTextSize can resize the header and redraw the prompt rows. updateTextSize runs at bind
 * time and on each textSize emission.
 */
package com.callavia.android.articledetail.viewholders

import android.graphics.drawable.GradientDrawable
import android.text.Html
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.adapters.NotificationPromptAdapter
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.databinding.ArticleAssetNotificationPromptsBinding
import com.callavia.android.db.Prefs
import com.callavia.android.utilities.activity

class ArticleNotificationsViewHolder(val binding : ArticleAssetNotificationPromptsBinding) : RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {

    var adapter : NotificationPromptAdapter? = null

    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        updateTextSize()

        binding.apply {
            // The background must be a GradientDrawable or the cast throws. mutate keeps the
            // 2-pixel stroke from changing other views that share the same drawable resource.
            val drawable = root.background as GradientDrawable
            drawable.mutate()
            drawable.setStroke(2, CustomizationConfig.notificationPromptColor)

            tvHeader.text = Html.fromHtml(
                NotificationConfig.getNudgeTitle(root.context),
                Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);

            tvHeader.setTextColor(CustomizationConfig.notificationPromptColor)

            // If no article is loaded yet, the list is not rebuilt and adapter keeps its earlier
            // value, possibly null.
            viewModel.article.value?.let {
                val prompts = NotificationConfig.getNotificationPromptsForArticle(it, false)
                adapter = NotificationPromptAdapter(prompts, viewModel)
                rvNotifications.layoutManager = LinearLayoutManager(root.context)
                rvNotifications.adapter = adapter
            }

            viewModel.textSize.observe(binding.root.activity()) { updateTextSize() }
        }
    }

    override fun updateTextSize() {
        binding.tvHeader.setTextSize(Prefs.getTypedValue(), Prefs.getFontValue(14))
        // Rebinding every prompt row lets it pick up the new size; this does nothing while adapter
        // is null.
        adapter?.notifyDataSetChanged()
    }
}
