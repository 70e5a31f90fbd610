package com.callavia.bloxsdk

import com.callavia.android.db.Prefs
import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset.AccessType
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder
import java.util.Date
import kotlin.concurrent.thread

/**
 * Decides whether the reader may open an asset. FREE assets and subscribers (an in-app purchase
 * or a service of the signed-in user) pass; a LOCKED asset is denied to everyone else. A DEFAULT
 * asset follows the first rule of the profile's "access_rules" that matches it (no match: open):
 * wall_behavior "meter" opens up to meter_limit distinct assets (kept in Prefs) and then denies,
 * any other behavior ("block", "nag") denies. A rule matches when each of its lists that is set
 * (audiences, asset_types, flags, keywords) shares a value with the reader or the asset, the asset
 * is older than older_than_days when set, and logged_out_only is not set for a logged-in reader.
 */
object AccessControl {
    private const val BASE_URL = "https://news.example/tncms/webservice/v1"
    private var iapSubscription = false
    @Volatile private var userAccess = false
    @Volatile private var audiences: List<String> = emptyList()

    interface BLOXAsset {
        fun getAssetTypeAccess(): String
        fun getDateAccess(): Date
        fun getFlagsAccess(): List<String>
        fun getIdAccess(): String
        fun getKeywordsAccess(): List<String>
        fun getTypeAccess(): AccessType
        fun getUrlAccess(): String
    }

    /** ruleJson is the matched rule as a JSON object, "{}" when none decided. */
    class Result(val access: Boolean, val message: String?, val ruleJson: String)

    fun setIAPSubscription(active: Boolean) {
        iapSubscription = active
    }

    fun hasSubscription() = iapSubscription || userAccess

    fun clearUserAccess() {
        userAccess = false
        audiences = emptyList()
    }

    /** Loads the reader's audiences in the background; a failure keeps the previous ones. */
    fun getAudienceForUser(id: String, isAnonymous: Boolean, callback: ((List<String>) -> Unit)?) {
        thread {
            try {
                val key = if (isAnonymous) "anonymous_id" else "user_id"
                // The id is URL-encoded; on failure the callback is never called and the previous
                // audiences remain.
                val json = JSONArray(get("dmp/audiences/?provider=segment&$key=${URLEncoder.encode(id, "UTF-8")}"))
                // An entry without "id" gives "", since optString does not throw.
                audiences = List(json.length()) { json.getJSONObject(it).optString("id") }
                // Called on the background thread, not on the main thread.
                callback?.invoke(audiences)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Blocking: reads the services the signed-in user holds; throws when the request fails. */
    fun updateUserAccess(authToken: String) {
        // An empty token returns false without a request. If the request throws, the assignment is
        // skipped, so the previous value stays.
        userAccess = authToken.isNotEmpty() &&
            JSONArray(get("subscription/get_user_services/?authtoken=${URLEncoder.encode(authToken, "UTF-8")}")).length() > 0
    }

    fun verifyAsset(asset: BLOXAsset, isLoggedIn: Boolean): Result {
        // FREE and subscriber checks come first, so a subscriber also opens LOCKED assets.
        if (asset.getTypeAccess() == AccessType.FREE || hasSubscription()) return Result(true, null, "{}")
        if (asset.getTypeAccess() == AccessType.LOCKED) return Result(false, null, "{}")
        // The first matching rule decides, so the order of access_rules matters.
        val rule = rules().firstOrNull { it.matches(asset, isLoggedIn) } ?: return Result(true, null, "{}")
        // A missing meter_limit gives 0: no new asset fits under it, and only assets already
        // counted reopen.
        val limit = rule.optInt("meter_limit")
        val id = asset.getIdAccess()
        if (rule.optString("wall_behavior") == "meter" &&
            ((id.isNotEmpty() && Prefs.isFreeAsset(id)) || Prefs.getFreeAssetCount() < limit)) {
            Prefs.addFreeAsset(id)
            // With limit 3, opening the third asset leaves 3 - 3 = 0. A count above the limit
            // still shows 0, not a negative number.
            val left = (limit - Prefs.getFreeAssetCount()).coerceAtLeast(0)
            // A missing meter_message gives an empty message, not null.
            return Result(true, rule.optString("meter_message").replace("{remaining}", left.toString()), rule.toString())
        }
        return Result(false, rule.optString("paywall_message"), rule.toString())
    }

    private fun rules(): List<JSONObject> = try {
        // A missing or unreadable profile, or a non-object entry, ends in an empty list, which
        // leaves every DEFAULT asset open.
        val json = JSONObject(Prefs.getProfileConfig()).optJSONArray("access_rules") ?: JSONArray()
        List(json.length()) { json.getJSONObject(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }

    private fun JSONObject.matches(asset: BLOXAsset, isLoggedIn: Boolean): Boolean {
        fun sharesWith(key: String, values: List<String>): Boolean {
            // A list that is absent or empty puts no limit on the match.
            val list = optJSONArray(key) ?: return true
            return list.length() == 0 || (0 until list.length()).any { list.optString(it) in values }
        }
        // A missing or zero older_than_days sets no age limit; 7 days is 604,800,000 ms.
        val days = optLong("older_than_days")
        return !(isLoggedIn && optBoolean("logged_out_only")) &&
            (days <= 0 || asset.getDateAccess().time < System.currentTimeMillis() - days * 86_400_000L) &&
            sharesWith("audiences", audiences) && sharesWith("asset_types", listOf(asset.getAssetTypeAccess())) &&
            sharesWith("flags", asset.getFlagsAccess()) && sharesWith("keywords", asset.getKeywordsAccess())
    }

    private fun get(path: String): String = URL("$BASE_URL/$path").openConnection().run {
        // Both timeouts are 20 s; an error status makes getInputStream throw, and the callers
        // catch that or pass it on.
        connectTimeout = 20_000
        readTimeout = 20_000
        getInputStream().bufferedReader().use { it.readText() }
    }
}
