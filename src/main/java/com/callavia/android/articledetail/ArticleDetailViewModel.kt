/*
 * Loads one article by id and turns it into an ordered list of display blocks for a detail screen,
 * exposing the article, its blocks, loading flag, errors, text size and grid mode as LiveData.
 * loadArticle fetches on the IO dispatcher, posts the article, then buildContent resolves each
 * content's block type, inserts banner ads, a notification prompt and authors at computed
 * positions, and appends footer and related-content blocks. For image collections,
 * loadCollectionData pages the child articles in batches of 15, tracked by lastLoadedChildIndex
 * and loadedChildren. Other methods fetch a single child or related items, or change push-topic
 * subscriptions, and report back through callbacks. Most methods set the shared _isLoading flag,
 * and it also gates collection paging.
 */
package com.callavia.android.articledetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.AnalyticsCollector
import com.callavia.android.articledetail.model.Article
import com.callavia.android.articledetail.model.ArticleContents
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.MonetizationConfig
import com.callavia.android.config.NotificationConfig
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.model.SearchItem
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.ContextUtil
import com.callavia.android.utilities.HTMLHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class ArticleDetailViewModel @Inject constructor(
    internal val repository: ArticleDetailRepository,
    private val contextUtil: ContextUtil,
    private val notificationRepository: NotificationRepository) : ViewModel() {

    private val _article = MutableLiveData<Article>()
    val article: LiveData<Article> = _article

    private val _articleContents = MutableLiveData<List<ArticleContents>>()
    val articleContents: LiveData<List<ArticleContents>> = _articleContents

    /**
     * Starts at false so loadCollectionData's check sees "not loading" before any load has run.
     */
    internal val _isLoading = MutableLiveData<Boolean>(false)
    /**
     * Exposes the very same object as _isLoading, typed as mutable, so observers and writers
     * outside the class share one flag.
     */
    val isLoading: MutableLiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage
    fun consumeError() {
        // Posting null clears the message so an observer does not show the same error again after
        // re-subscribing.
        _errorMessage.postValue(null)
    }

    private val _textSize = MutableLiveData<Int>()
    val textSize: LiveData<Int> = _textSize
    fun updateTextSize(newSize: Int) {
        _textSize.postValue(newSize)
    }

    private val _isShowingGrid = MutableLiveData<Boolean>(false)
    val isShowingGrid: LiveData<Boolean> = _isShowingGrid
    fun toggleShowingGrid() {
        // The !! holds because the field is created with false and only ever receives negations of
        // a non-null value.
        val old = _isShowingGrid.value!!
        _isShowingGrid.postValue(!old)
    }

    internal val _children = MutableLiveData<List<Article>>()
    val children: LiveData<List<Article>> = _children
    /**
     * Collects every child fetched so far across all batches; each batch appends here and then
     * reposts a sorted copy to _children.
     */
    internal val loadedChildren = mutableListOf<Article>()
    /**
     * Compares the parent's child count with the next unrequested index; with 40 children and 30
     * already requested this is true, and with 40 requested it is false.
     */
    val hasMoreChildren: Boolean get() = (_article.value?.children?.size ?: 0) > lastLoadedChildIndex
    private var lastLoadedChildIndex = 0
    private val collectionLoading = AtomicBoolean(false)

    fun isImageCollection(): Boolean = _article.value?.isImageCollection ?: false

    val mainTextColor: Int get() {
        // Recomputed on every read, so it follows the article once it has been posted.
        return if(isImageCollection()) CustomizationConfig.collectionTextColor
        else CustomizationConfig.articleTextColor
    }

    /**
     * Read once when the view model is built, unlike mainTextColor.
     */
    val backgroundColor: Int = CustomizationConfig.articleBackgroundColor



    fun loadArticle(id: String) {
        viewModelScope.launch(Dispatchers.IO){
            _isLoading.postValue(true)
            try {
                // Runs on the IO dispatcher, so results reach observers through postValue rather
                // than setValue.
                val article = repository.getArticle(id)
                _article.postValue(article)
                // Blocks are built from the fetched object directly, because _article.value may
                // not yet hold the value just posted.
                buildContent(article)

            }catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                _errorMessage.postValue(e.message ?: "Error")
            }
            // Runs after both success and caught failure, so the spinner is cleared either way.
            isLoading.postValue(false)
        }
    }

    fun loadChildArticle(id: String, showProgress: Boolean = false, resultListener: (Article) -> Unit) {
        viewModelScope.launch(Dispatchers.IO){
            if (showProgress) _isLoading.postValue(true)
            try {
                val article = repository.getArticle(id)
                // The callback is invoked on the IO thread, and it is never called when the fetch
                // throws.
                resultListener(article)

            }catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Posts false even when showProgress was false, which also clears a spinner started by
            // another load.
            isLoading.postValue(false)
        }
    }

    fun loadRelatedContent(resultListener: (List<SearchItem>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val relatedItems = mutableListOf<SearchItem>()
            try {
                var tags = ""
                // Joins the section tags into one comma-separated string, skipping any tag that
                // contains a space; for example ["news", "local sports", "weather"] yields
                // "news,weather" after the trailing comma is trimmed.
                _article.value?.sectionTags?.forEach {
                    if (!it.contains(" ")) tags += "$it,"
                }
                tags = if (tags.endsWith(",")) tags.substring(0, tags.length - 1) else tags

                val results = repository.getRelatedContent(tags)
                results.forEach {
                    // Drops the current article from its own results and keeps at most the first 8
                    // other items, in the order the repository returned them.
                    if (it.id != _article.value?.id && relatedItems.size < 8) {
                        relatedItems.add(it)
                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Always called, with an empty or partial list if tag building or the fetch failed.
            resultListener(relatedItems)
        }
    }

    fun subscribeToNotifications(topic: NotificationTopic,
                                 listener: (Boolean) -> Unit) {
        // Launched without a dispatcher, so it runs on viewModelScope's default main dispatcher
        // while the repository calls and await suspend.
        viewModelScope.launch {
            isLoading.postValue(true)
            try {

                // The device token is fetched and registered with the backend only when the stored
                // flag says it is not registered yet; a failed registration ends the call with
                // false before any topic request is made.
                if (!Prefs.isFirebaseTokenRegistered()){
                    val token = FirebaseMessaging.getInstance().token.await()
                    // Register the device token with the backend
                    val result = notificationRepository.registerFirebaseToken(token)
                    if (!result) {
                        listener(false)
                        isLoading.postValue(false)
                        return@launch
                    }

                    // Saved only after the backend accepts it, so a failed registration is retried
                    // on the next subscribe.
                    Prefs.setFirebaseToken(token)
                }

                // Subscribe to the topic
                val deviceToken = Prefs.getFirebaseToken()
                // Uses the stored token, so this relies on the earlier branch or a previous call
                // having saved one.
                val result =  notificationRepository.subscribe(
                    deviceToken, topic.id)

                // If successful, record the subscribed topic
                if (result) {
                    // Local state changes only after the backend reports success, so the stored
                    // topic list stays in step with the server.
                    NotificationConfig.addSubscribedTopic(topic)

                    // Send analytics event
                    AnalyticsCollector.sendSegmentEvent("Push Notification Subscribe",
                        Builders.buildJsonObject {
                            it.put("name", "Article")
                            it.put("medium", "none")
                            it.put("source", "direct")
                            it.put("content", topic.label)
                        })
                }

                // Reports the backend result whether or not it succeeded; exceptions go to the
                // catch below and report false instead.
                listener(result)
            }catch (e: Exception) {
                e.printStackTrace()
                listener(false)
            }
            isLoading.postValue(false)
        }

    }

    fun unSubscribeFromNotifications(topic: NotificationTopic,
                                     listener: (Boolean) -> Unit) {
        viewModelScope.launch {
            isLoading.postValue(true)
            try {
                val deviceToken = Prefs.getFirebaseToken()
                // Unlike subscribing, this does not register a token first; it sends whatever
                // token is stored.
                val result =  notificationRepository.unsubscribe(
                    deviceToken, topic.id)

                // If successful, remove the topic from the subscribed topics
                if (result) {
                    // Removed only on a successful response, mirroring how subscribe adds the
                    // topic.
                    NotificationConfig.removeSubscribedTopic(topic)

                    // Send analytics event
                    AnalyticsCollector.sendSegmentEvent("Push Notification Unsubscribe",
                        Builders.buildJsonObject {
                            it.put("name", "Article")
                            it.put("medium", "none")
                            it.put("source", "direct")
                            it.put("content", topic.label)
                        })
                }

                listener(result)
            }catch (e: Exception) {
                e.printStackTrace()
                listener(false)
            }
            isLoading.postValue(false)
        }
    }

    fun loadCollectionData() {
        // Skip while any load is running, so two scroll triggers cannot fetch the same batch. The
        // check reads the current value, so a posted true not yet applied is not seen; the
        // collection flag is set at once and keeps a second batch from starting.
        if (_isLoading.value == true || !collectionLoading.compareAndSet(false, true)) return

        // Posted here on the calling thread so later scroll triggers see loading and skip until
        // this batch finishes.
        _isLoading.postValue(true)

        val startIndex = lastLoadedChildIndex
        // Child ids are taken from the posted parent; with no parent or no children the list is
        // empty and the batch below does nothing.
        val ids = _article.value?.children?.map { it.id } ?: emptyList()
        // Takes up to 15 ids per batch; with 40 children and a start of 30 the batch covers
        // indices 30 to 39.
        val endIndex = min(startIndex + 15, ids.size)
        // The index advances before any fetch, so a child whose fetch throws is skipped and not
        // requested again by later batches.
        lastLoadedChildIndex = endIndex
        viewModelScope.launch(Dispatchers.IO) {
            for (i in startIndex until endIndex) {
                try {
                    val article = repository.getArticle(ids[i])

                    // Inherit the parent's display flags
                    article.hideDetails = _article.value?.hideDetails ?: false
                    article.hideHeadlines = _article.value?.hideHeadlines ?: false

                    loadedChildren.add(article)
                    // Reposts the whole accumulated list sorted by each child's position in the
                    // parent, so the display follows the parent's order.
                    _children.postValue(loadedChildren.sortedBy { ids.indexOf(it.id) })
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Both flags are cleared only after the whole batch has been processed, which is what
            // lets the next batch start.
            collectionLoading.set(false)
            _isLoading.postValue(false)
        }

    }

    private fun buildContent(article: Article) {
        val articles = mutableListOf<ArticleContents>()
        // Build title/header from article

        // Create the article header content
        articles.add(ArticleContents(assetType = "article_header"))

        // Add article children if there is more than one child
        // Do not add children if this is flagged as an image collection
        if (article.children.size > 1 && !article.isImageCollection) {
            // The child list block is added only for two or more children, and never for image
            // collections, which page their children through loadCollectionData.
            val children = article.children.map { it.id }.toMutableList()
            articles.add(ArticleContents(assetType = "article_children", children = children))
        }

        // Loop through each content type
        val contents = ArrayList(article.contentAsList)
        contents.forEach { content ->
            val articleContents = ArticleContents()

            // Set type for article content
            var type = ""
            if (content.propertiesType.isEmpty()) {
                // The block type is resolved in order: propertiesType first, then assetType, then
                // type, each used only when the ones before it are empty.
                type = content.assetType.ifEmpty { content.type }
            } else type = content.propertiesType

            articleContents.assetType = type
            articleContents.byline = article.byline
            articleContents.title = content.title
            // Content falls back to the plain text with "<li>" appended when there is no html.
            articleContents.content = if (content.html.isNotEmpty()) content.html else content.content + "<li>"
            articleContents.assetId = content.assetId
            articleContents.resourceUrl = content.resourceUrl
            articleContents.children = content.children

            // If content type is a list, append content with html <br> tag
            if (content.type == "list") {
                val stringBuilder = StringBuilder()

                // Renders list items as one string, numbered for ordered lists and bulleted
                // otherwise; items "a" and "b" in an ordered list give "1. a<br>2. b<br>".
                content.items.forEachIndexed { index, s ->
                    stringBuilder.append(if (content.format == "ordered") "${index + 1}." else "\u2022")
                    stringBuilder.append(" $s")
                    stringBuilder.append("<br>")
                }

                articleContents.content = stringBuilder.toString()
            }

            // If content type is a collection, modify the content resource to include first asset url
            if (articleContents.assetType == "collection" && (content.presentation == "summary" || content.presentation == "short_summary")) {
                articleContents.resourceUrl = content.firstAssetUrl
                // A summary collection becomes a thumbnail block only when it has a first asset
                // url; otherwise it becomes a plain summary block.
                articleContents.assetType = if (articleContents.resourceUrl.isEmpty()) "collection_summary" else "collection_summary_thumb"
            }

            // Build content type for html
            if (articleContents.assetType == "html") {

                // If content contains html, change the content type to html view holder
                if (HTMLHelper.isHtml(articleContents.content)) {
                    // Check if html is tables, else use default html
                    if (articleContents.content.startsWith("<table>") && articleContents.content.endsWith("</table>")) {
                        // The whole content must begin with <table> and end with </table>; html
                        // that is not a table is shown as a text block.
                        articleContents.assetType = "html_table"
                    } else articleContents.assetType = "text"
                } else {
                    // If content does not contain html, change
                    // the content type to html_id
                    articleContents.assetType = "html_id"
                }
            }

            articles.add(articleContents)

        }

        if (article.isImageCollection) {
            // Image collections get a single collection block and skip ads, the notification
            // prompt and authors.
            articles.add(ArticleContents(assetType = "image_collection"))
        } else {
            // Add ads
            addBannerAds(articles, article)

            // Add notification prompt
            val notificationPrompts = NotificationConfig.getNotificationPromptsForArticle(article, true)
            if (notificationPrompts.isNotEmpty()) {
                // The position is computed after ads are inserted, so ad blocks count toward the
                // halfway point.
                articles.add(getNotificationPromptPosition(articles), ArticleContents(assetType = "notification_prompt"))
            }

            // Add authors
            if (article.authors.isNotEmpty()) {
                val authorsContent = ArticleContents(assetType = "authors")

                // Inserted last among these three, so its position accounts for both the ads and
                // the prompt.
                articles.add(getAuthorsPosition(articles), authorsContent)
            }
        }

        // Add the footer, if needed
        if (CustomizationConfig.getArticleFooterContent().isNotEmpty()
            && !UserProfile.isAdsFreeExperience) {
            articles.add(ArticleContents(assetType = "footer"))
        }

        // Add the related article module
        if (!article.isImageCollection
            && CustomizationConfig.showArticleRelatedContent()) {
            articles.add(ArticleContents(assetType = "related_content"))
        }

        _articleContents.postValue(articles)
    }

    private fun getNotificationPromptPosition(articles: List<ArticleContents>): Int {
        // Searches the second half of the list; with 10 blocks it looks from index 6 for the first
        // text or para block and appends at the end when none is found.
        val half = (articles.size / 2) + 1
        for((i, item) in articles.withIndex()) {
            if (i < half) continue
            if (item.assetType == "text" || item.assetType == "para") return i
        }

        return articles.size
    }

    private fun getAuthorsPosition(articles: List<ArticleContents>): Int {
        // Searches from roughly three quarters of the way down; with 10 blocks start is 8. Because
        // start is at least 1, the i-1 lookup stays in range.
        val start = ((articles.size * 3) / 4) + 1

        try {
            for((i, item) in articles.withIndex()) {
                if (i < start) continue
                // Picks the first slot where neither the block there nor the one before it is an
                // ad, so authors never sit directly next to an ad.
                if (item.assetType != "Ads" && articles[i-1].assetType != "Ads") return i
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }


        return articles.size
    }

    private fun addBannerAds(articles: MutableList<ArticleContents>, article: Article) {

        if (UserProfile.isAdsFreeExperience) return

        if (MonetizationConfig.isArticleParagraphAds()) {
            var i = 0
            val adInterval = MonetizationConfig.getArticleAdInterval()
            // An interval of zero or less would never advance i, so paragraph ads are skipped
            // entirely.
            if (adInterval <=0) return
            if(articles.isNotEmpty()) {
                while (i < articles.size) {
                    if (i > 0) {
                        // Ads go in every adInterval blocks, counting only content and skipping
                        // index 0; with 7 blocks and an interval of 3 ads land at 3 and 7, giving
                        // 9 blocks.
                        articles.add(i, ArticleContents(assetType = "Ads"))
                        i++
                    }
                    i += adInterval
                }
            }

            // In that example 9 is a multiple of 3, so one more ad is appended at the end.
            if (articles.size % adInterval == 0 && !article.isImageCollection) {
                articles.add(ArticleContents(assetType = "Ads"))
            }
        } else {
            if (articles.size > 0) {
                var totalLength = 0
                var adsAdded = 0
                // The range is fixed to the original count, and index shifts it past the ads
                // already inserted so each original block is read once.
                for (i in articles.indices) {
                    val index = i + adsAdded
                    // Para blocks add their text length and every other block counts as 250. A
                    // header (250) followed by a para of 400 characters reaches 650 and places the
                    // first ad after the para.
                    totalLength += if(articles[index].assetType=="para") articles[index].content?.length?:0 else 250
                    if (adsAdded==0 && totalLength>=580) {
                        articles.add(i+1, ArticleContents(assetType = "Ads"))
                        adsAdded++
                    }
                    val portraitWidth = if (contextUtil.isTablet) 1164 else 776
                    // Later ads need the running total to pass 580 plus one portrait width per ad
                    // already placed, which is 1356 for the second ad on a phone. Each ad is
                    // placed after the current block.
                    if (adsAdded>0 && totalLength>(580+(portraitWidth*adsAdded))) {
                        articles.add(i+(adsAdded)+1, ArticleContents(assetType = "Ads"))
                        adsAdded++
                    }
                }
            }
        }
    }
}
