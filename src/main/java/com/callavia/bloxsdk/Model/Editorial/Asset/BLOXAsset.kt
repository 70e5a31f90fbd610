/*
 * Turns one JSON asset object into an editorial asset. The init block copies scalar fields, flags,
 * access level, tags, relationships, authors and location into mutable properties, and hands
 * nested objects to BLOXAssetTags, BLOXAssetRelationship, BLOXAssetAuthor and BLOXAssetLocation.
 * The overrides at the end expose id, type, URL, flags, keywords, start time and access level
 * through AccessControl.BLOXAsset. All parsing happens once, in the constructor, so the getters
 * only read what it stored.
 */
package com.callavia.bloxsdk.Model.Editorial.Asset

import com.callavia.bloxsdk.AccessControl
import com.callavia.bloxsdk.Model.Editorial.BLOXAssetType
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

open class BLOXAsset(assetData: JSONObject): AccessControl.BLOXAsset {

    var id: String?
    var slug: String?
    var revision: Int
    var startTimeString: String?
    var updateTimeString: String?
    var title: String?
    var byline: String?
    var summary: String?
    var presentation: String?
    var links: JSONArray?
    var priority: Int?
    var type: BLOXAssetType = BLOXAssetType.fromValue("article")
    var source: Any?
    var published: Boolean

    var flags: ArrayList<String> = ArrayList()
    var tags:  BLOXAssetTags?
    var location: BLOXAssetLocation? = null

    var url: URL?
    var canonicalUrl: URL?

    var children : ArrayList<BLOXAssetRelationship> = ArrayList()
    var parents : ArrayList<BLOXAssetRelationship> = ArrayList()
    var siblings : ArrayList<BLOXAssetRelationship> = ArrayList()

    var authors : ArrayList<BLOXAssetAuthor>? = ArrayList()

    var accessType: AccessType = AccessType.DEFAULT

    enum class AccessType {
        DEFAULT,
        FREE,
        LOCKED
    }

    init {
        id = assetData.optString("id")
        slug = assetData.optString("slug")
        revision = assetData.optInt("revision")
        title = assetData.optString("title")
        byline = assetData.optString("byline")
        type = BLOXAssetType.fromValue(assetData.optString("type"))
        // The URL constructor throws MalformedURLException for an empty or protocol-less string,
        // and nothing here catches it, so a missing url aborts construction.
        url = URL(assetData.optString("url"))
        canonicalUrl = URL(assetData.optString("url"))
        startTimeString = assetData.optString("start_time")
        links = assetData.optJSONArray("links")
        // The flags array is required: when it is absent the !! throws NullPointerException.
        val flagsJson = assetData.optJSONArray("flags")!!
        if (flagsJson.length() > 0) {
            for (i in 0 until flagsJson.length()) {
                flags.add(flagsJson.optString(i))
            }
        }
        published = assetData.optBoolean("published")
        priority = assetData.optInt("priority")
        presentation = assetData.optString("presentation")
        summary = assetData.optString("summary")
        source = assetData.optString("source")
        updateTimeString = assetData.optString("update_time")
        // Uppercasing makes the match case-insensitive, so "locked" becomes LOCKED. An empty or
        // unknown value makes valueOf throw IllegalArgumentException, which is caught, leaving
        // accessType at DEFAULT.
        val accesString = assetData.optString("access")
        try {
            accessType = AccessType.valueOf(accesString.uppercase())
        } catch (ex: Exception){
            ex.printStackTrace()
        }
        val tagsJson = assetData.optJSONObject("tags")
        if (tagsJson != null){
            tags = BLOXAssetTags(tagsJson)
        } else {
            tags = null
        }

        // The lists are built in locals and assigned to the properties only inside the
        // relationships branch, so the properties keep their empty defaults when relationships is
        // absent.
        val childs : ArrayList<BLOXAssetRelationship> = ArrayList()
        val parents : ArrayList<BLOXAssetRelationship> = ArrayList()
        val siblings : ArrayList<BLOXAssetRelationship> = ArrayList()

        val relationshipJson = assetData.optJSONObject("relationships")
        if (relationshipJson != null){
            // Once relationships exists, its child, parent and sibling arrays must all be present,
            // or the !! throws. Entries with an empty id or a null type are skipped.
            val childrenRelationJsonArray =  relationshipJson.optJSONArray("child")!!
            for (i in 0 until childrenRelationJsonArray.length()){
                val child =  childrenRelationJsonArray.getJSONObject(i)
                val childId = child.optString("id")
                val childAssetType = BLOXAssetType.fromValue((child.optString("asset_type")))
                if (childId.length > 0 && childAssetType != null){
                    childs.add(BLOXAssetRelationship(childId, childAssetType))
                }
            }

            val parentRelationJsonArray =  relationshipJson.optJSONArray("parent")!!
            for (i in 0 until parentRelationJsonArray.length()){
                val parent =  parentRelationJsonArray.getJSONObject(i)
                val parentId = parent.optString("id")
                // Parents and siblings match the type through fromValue, the same as children.
                val parentAssetType = BLOXAssetType.fromValue(parent.optString("asset_type"))
                if (parentId.length > 0 && parentAssetType != null){
                    parents.add(BLOXAssetRelationship(parentId, parentAssetType))
                }
            }

            val siblingRelationJsonArray =  relationshipJson.optJSONArray("sibling")!!
            for (i in 0 until siblingRelationJsonArray.length()){
                val sibling =  siblingRelationJsonArray.getJSONObject(i)
                val siblingId = sibling.optString("id")
                val siblingAssetType = BLOXAssetType.fromValue(sibling.optString("asset_type"))
                if (siblingId.length > 0 && siblingAssetType != null){
                    siblings.add(BLOXAssetRelationship(siblingId, siblingAssetType))
                }
            }

            this.children = childs
            this.parents = parents
            this.siblings = siblings

            // Authors and location are read only inside the relationships branch. Without
            // relationships, authors keeps its empty list and location stays null; with it, a
            // missing authors array sets authors to null.
            val authorsJson = assetData.optJSONArray("authors")
            if (authorsJson != null){
                val authors: ArrayList<BLOXAssetAuthor> = ArrayList()
                for (i in 0 until authorsJson.length()) {
                    val author = authorsJson.getJSONObject(i)
                    authors.add(BLOXAssetAuthor(author))
                }
                this.authors = authors
            } else {
                this.authors = null
            }

            val locationJson = assetData.optJSONObject("location")
            if (locationJson != null){
                location = BLOXAssetLocation(locationJson)
            } else {
                location = null
            }

        }

    }

    /**
     * The Z in the pattern expects a numeric offset such as +0000. SimpleDateFormat.parse throws
     * ParseException for text that does not fit, including the empty string used in place of null.
     */
    override fun getDateAccess(): Date {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            return dateFormat.parse(startTimeString ?: "") ?: Date(1000)
        }

    override fun getAssetTypeAccess(): String
        = type.key
    /**
     * init either assigns url or fails, so the !! holds unless a caller later sets url to null.
     */
    override fun getUrlAccess(): String
        = url!!.toString()
    override fun getFlagsAccess(): List<String>
        = this.flags
    /**
     * Returns an empty list when the asset has no tags object.
     */
    override fun getKeywordsAccess(): List<String>
        = this.tags?.keyword ?: listOf<String>()
    override fun getIdAccess(): String
        = this.id ?: ""
    override fun getTypeAccess(): AccessType
        = this.accessType
}
