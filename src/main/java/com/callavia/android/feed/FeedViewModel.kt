/*
 * Builds the block lists for the home and section feeds and reports failures as a one-shot error
 * message. Home data is read from the feed already held in AppConfig. Section data and a refreshed
 * main config are fetched through MainRepository on the IO dispatcher and written into AppConfig,
 * and the list is then read back from it. Each list is a copy that gets banners, pinned content,
 * breaking news and, on home, live video and a stories suggestion spliced in before it is posted.
 */
package com.callavia.android.feed

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.VolleyError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonParser
import com.callavia.android.AppController
import com.callavia.android.R
import com.callavia.android.config.AppConfig
import com.callavia.android.config.CustomizationConfig
import com.callavia.android.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Block
import com.callavia.android.mainactivity.repository.MainRepository
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.ContextUtil
import com.callavia.android.utilities.network.getString
import com.callavia.bloxsdk.AccessControl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class FeedViewModel @Inject constructor(
    private val mainRepository: MainRepository,
    private val contextUtil: ContextUtil) : ViewModel() {
    private val _blocks = MutableLiveData<List<Block>>()
    val blocks : LiveData<List<Block>>
        get() = _blocks

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage : LiveData<String>
        get() = _errorMessage

    fun consumeError() {
        _errorMessage.postValue(null)
    }

    /**
     * Picks the message to show for a failure. For a VolleyError it reads the HTTP response body
     * as a JSON object and posts its message field. If there is no response, the body is not a
     * JSON object, or reading fails, the inner catch falls back to the exception's own message or
     * to the generic unexpected-error string.
     */
    private fun processException(e : Exception) {
        e.printStackTrace()
        if(e is VolleyError) {
            try {
                val errorString = e.networkResponse.data.decodeToString()
                val json = JsonParser.parseString(errorString).asJsonObject
                Log.e("Error", json.toString())
                FirebaseCrashlytics.getInstance().recordException(Exception(json.toString()))
                _errorMessage.postValue(json.getString("message"))
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                _errorMessage.postValue(e.message ?: contextUtil.getString(
                    R.string.login_unexpected_error))
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(e)
            _errorMessage.postValue(e.message ?: contextUtil.getString(
                R.string.login_unexpected_error))
        }
    }

    fun loadHomeData() {
        val userId = UserProfile.getUserId()
        // The id passed is the user's id, or the Segment anonymous id when the user's id is empty.
        // The second argument is true for signed-out users, and the return value is not used.
        AccessControl.getAudienceForUser(
            userId.ifEmpty { AppController.getSegmentAnalytics().anonymousId() }, !UserProfile.isLoggedIn(), null
        )
        // This is a copy, so inserting banners and special blocks leaves AppConfig's feed list
        // unchanged.
        val blocks = AppConfig.assetFeed.toMutableList()
        addHomeSpecialContent(blocks)
        _blocks.postValue(blocks)
    }

    fun loadSectionData(url: String) {
        val userId = UserProfile.getUserId()
        AccessControl.getAudienceForUser(
            userId.ifEmpty { AppController.getSegmentAnalytics().anonymousId() }, !UserProfile.isLoggedIn(), null
        )
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val section = mainRepository.getSectionFeed(url)
                // The section response replaces AppConfig's configuration, so the assetFeed read
                // next is the section's feed.
                AppConfig.setConfiguration(section)
                val blocks = AppConfig.assetFeed.toMutableList()
                addSectionSpecialContent(blocks)
                _blocks.postValue(blocks)
            } catch (e: Exception) {
                processException(e)
            }
        }
    }

    fun updateMainConfig() {
        viewModelScope.launch (Dispatchers.IO) {
            try {
                val customEndpoint = CustomizationConfig.getCustomEndpoint()
                val config = mainRepository.getMainConfig(customEndpoint)
                // The config is applied, then saved to Prefs, then the home list is rebuilt.
                // loadHomeData reads AppConfig, so it must come after setConfiguration.
                AppConfig.setConfiguration(config)
                Prefs.setMainConfig(config)
                loadHomeData()
            } catch (e : Exception) {
                processException(e)
            }
        }
    }

    private fun addSectionSpecialContent(blocks: MutableList<Block>) {
        if (AppConfig.bannerAdIntervalDisplay.equals("blocks", ignoreCase = true)) {
            val interval: Int = AppConfig.bannerAdInterval
            // With an interval of 3 and five blocks, i goes from 0 to 3 and a banner is added at
            // index 3. Then i becomes 7, which is not below 7, so the list ends as b0 b1 b2 banner
            // b3 b4. The size + 1 bound lets a banner go at the very end.
            var i = 0
            // Insert a banner every `interval` blocks, stepping past the inserted banner
            while (i < blocks.size + 1) {
                if (i > 0) {
                    val block = Block()
                    block.style = "banner"
                    block.id = "banner"
                    blocks.add(i, block)
                    i += interval + 1
                } else {
                    i += interval
                }
            }
        }
        // Front insertions run after the banners, so banner spacing counts only feed blocks.
        // Breaking news is inserted last, so it ends up above pinned content.
        val pinnedContent: Block? = AppConfig.pinnedContent
        if (pinnedContent != null) {
            pinnedContent.style = "pinned_content"
            pinnedContent.id = "pinned_content"
            // contains relies on Block's equality, so a block equal to one already in the feed is
            // not added twice.
            if (!blocks.contains(pinnedContent)) {
                blocks.add(0, pinnedContent)
            }
        }
        val breakingNews: Block? = AppConfig.breakingNews
        if (breakingNews != null) {
            breakingNews.style = "alert_banner"
            breakingNews.style = "alert_banner"
            if (!blocks.contains(breakingNews)) {
                blocks.add(0, breakingNews)
            }
        }
    }

    private fun addHomeSpecialContent(blocks: MutableList<Block>) {
        // Requires more than three blocks. The loop walks a snapshot while inserting into the live
        // list, using i as the snapshot index. After three blocks with a non-empty style have been
        // counted, the suggestion is inserted at the next item's index. For example, if the first
        // three blocks are styled, it goes in at index 3.
        if (ProfileConfig.showYourStoriesMarketing() && blocks.size > 3) {
            var i = 0
            var assets = 0
            for (item in blocks.toList()) {
                if (assets == 3) {
                    val block = Block()
                    block.style = "your_stories_suggest"
                    block.id = "your_stories_suggest"
                    if (!blocks.contains(block)) {
                        blocks.add(i, block)
                    }
                } else if (item.style.isNotEmpty()) {
                    assets++
                }
                i++
            }
        }
        if (AppConfig.bannerAdIntervalDisplay.equals("blocks", ignoreCase = true)) {
            val interval: Int = AppConfig.bannerAdInterval
            var i = 0
            // Insert a banner every `interval` blocks, stepping past the inserted banner
            while (i < blocks.size + 1) {
                if (i > 0) {
                    val block = Block()
                    block.style = "banner"
                    block.id = "banner"
                    blocks.add(i, block)
                    i += interval + 1
                } else {
                    i += interval
                }
            }
        }
        // On home, the front order after these insertions is breaking news, live video, pinned
        // content, then the feed with its banners.
        val pinnedContent: Block? = AppConfig.pinnedContent
        if (pinnedContent != null) {
            pinnedContent.style = "pinned_content"
            pinnedContent.id = "pinned_content"
            if (!blocks.contains(pinnedContent)) {
                blocks.add(0, pinnedContent)
            }
        }
        val blockVideo = Block();
        blockVideo.style = "live_video"
        blockVideo.id = "live_video"
        if (!blocks.contains(blockVideo)) {
            blocks.add(0, blockVideo)
        }
        val breakingNews: Block? = AppConfig.breakingNews
        if (breakingNews != null) {
            breakingNews.style = "alert_banner"
            breakingNews.id = "alert_banner"
            if (!blocks.contains(breakingNews)) {
                blocks.add(0, breakingNews)
            }
        }
    }
}
