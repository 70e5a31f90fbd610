/*
 * Shows one non-text piece of article content in a WebView, picked by the asset type of an
 * ArticleContents item: a styled HTML table, the app-wide footer, an embedded social post, or a
 * child article fetched by id. bindViewHolder first turns on JavaScript, overview-mode layout, DOM
 * storage and a default WebChromeClient, then loads HTML for the matching case. Asset types not
 * listed load nothing, so the WebView keeps whatever it already showed. Only the html_id case goes
 * through the view model, and its page is loaded later from a callback.
 */
package com.callavia.android.articledetail.viewholders

import android.text.Html
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.articledetail.ArticleDetailViewModel
import com.callavia.android.articledetail.model.Article
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.databinding.ArticleAssetWebviewBinding
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import kotlinx.coroutines.launch

class ArticleWebViewHolder(val binding: ArticleAssetWebviewBinding) :
    RecyclerView.ViewHolder(binding.root), ArticleContentViewHolder {
    /**
     * Runs on every bind, so these settings are applied again to a WebView that RecyclerView may
     * have reused from another item.
     */
    override fun bindViewHolder(contents: ArticleContents, viewModel: ArticleDetailViewModel) {
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.domStorageEnabled = true
            webChromeClient = WebChromeClient()
        }
        when (contents.assetType) {
            "html_table" -> {
                binding.webView.apply {
                    // Wraps the raw table markup in a full document whose inline CSS draws single
                    // collapsed black borders and 10px cell padding.
                    loadDataWithBaseURL(
                        null,
                        "<!DOCTYPE html><html><style>table, th, td {border: 1px" +
                                " solid black;border-collapse: collapse;}td," +
                                "th{padding: 10px;}</style></head><body>" + contents.content + "</body></html>",
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }
            "footer" -> {
                binding.webView.apply {
                    // Ignores contents.content and loads the footer HTML from CustomizationConfig,
                    // passed through Utility.applyHtmlFullWidth.
                    loadData(
                        Utility.applyHtmlFullWidth(
                            CustomizationConfig.getArticleFooterContent()
                        ),
                        "text/html",
                        "UTF-8"
                    )
                }
            }
            "twitter" -> {
                binding.webView.apply {
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webViewClient = WebViewClient()
                    // Html.fromHtml(...).toString() reads the content as HTML and keeps only its
                    // text, so tags are dropped and entities such as &lt; become the characters
                    // they encode. The widgets script tag is appended after that, and the
                    // twitter.com base URL gives the loaded page that origin.
                    loadDataWithBaseURL(
                        "https://twitter.com",
                        Html.fromHtml(contents.content, Html.FROM_HTML_MODE_COMPACT)
                            .toString() + "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>",
                        "text/html",
                        "UTF-8",
                        ""
                    )
                }
            }
            "html_id" -> {
                // The child article is loaded by assetId through the view model. The callback
                // launches on the hosting activity's lifecycleScope, so the WebView is updated on
                // the main thread and the work stops when that activity is destroyed.
                viewModel.loadChildArticle(
                    contents.assetId
                ) { childArticle: Article ->
                    binding.webView.activity().lifecycleScope.launch {
                        binding.webView.loadDataWithBaseURL(
                            "https://.",
                            Utility.applyHtmlFullWidth(
                                childArticle.contentAsString
                            ),
                            "text/html",
                            "UTF-8",
                            "",
                        )
                    }
                }
            }
        }
    }

    override fun updateTextSize() {
    }
}
