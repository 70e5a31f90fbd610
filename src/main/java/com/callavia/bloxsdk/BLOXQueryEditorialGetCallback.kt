/*
 * Turns a Retrofit reply for one editorial asset into a typed model and hands it to an
 * EditorialGetListener. On success the body is parsed again with org.json. Its "type" string is
 * mapped to a BLOXAssetType, and that type picks which asset class is built from the same object.
 * The listener then receives both the type and the model. On an HTTP error it gets a message taken
 * from the error body, and on a transport failure it gets the exception message.
 */
package com.callavia.bloxsdk

import android.util.Log
import com.google.gson.JsonObject
import com.callavia.bloxsdk.Listener.EditorialGetListener
import com.callavia.bloxsdk.Model.Editorial.Asset.BLOXAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXArticleAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXAudioAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXCollectionAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXHTMLAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXImageAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXLinkAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXPDFAsset
import com.callavia.bloxsdk.Model.Editorial.Assets.EditorialType.BLOXTableAsset
import com.callavia.bloxsdk.Model.Editorial.BLOXAssetType
import com.callavia.bloxsdk.Model.Editorial.BLOXVideoAsset
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BLOXQueryEditorialGetCallback(private val editorialGetListener : EditorialGetListener) :
    Callback<JsonObject> {
    override fun onResponse(
        call: Call<JsonObject?>,
        response: Response<JsonObject?>
    ) {
        // Retrofit calls onResponse for every HTTP reply, so error status codes also arrive here;
        // isSuccessful (a 2xx code) splits them off.
        if(response.isSuccessful){
            Log.d("APITest-Edito-Succ:",""+response.body().toString())

            //input json
            val jsonDataString = response.body().toString()
            // The Gson tree is printed back to text so that org.json can parse it, because the
            // asset constructors take a JSONObject.
            val jObject = JSONObject(jsonDataString)

            //get type
            val type = jObject.optString("type")
            // optString yields an empty string when "type" is absent, and fromValue decides what
            // an unknown or empty value maps to.
            val assetType = BLOXAssetType.fromValue(type)

            //fill data
            var assetResponse: BLOXAsset? = null
            // Some types share a model: POLL is built as an HTML asset and YOUTUBE as a video
            // asset. A type not listed leaves the asset null, and the listener still gets
            // onSuccess with that null.
            when(assetType){
                BLOXAssetType.ARTICLE -> {
                    assetResponse = BLOXArticleAsset(jObject)
                }
                BLOXAssetType.IMAGE -> {
                    assetResponse = BLOXImageAsset(jObject)
                }
                BLOXAssetType.COLLECTION -> {
                    assetResponse = BLOXCollectionAsset(jObject)
                }
                BLOXAssetType.HTML -> {
                    assetResponse = BLOXHTMLAsset(jObject)
                }
                BLOXAssetType.PDF -> {
                    assetResponse = BLOXPDFAsset(jObject)
                }
                BLOXAssetType.TABLE -> {
                    assetResponse = BLOXTableAsset(jObject)
                }
                BLOXAssetType.AUDIO -> {
                    assetResponse = BLOXAudioAsset(jObject)
                }
                BLOXAssetType.LINK -> {
                    assetResponse = BLOXLinkAsset(jObject)
                }
                BLOXAssetType.VIDEO -> {
                    assetResponse = BLOXVideoAsset(jObject)
                }
                BLOXAssetType.POLL -> {
                    assetResponse = BLOXHTMLAsset(jObject)
                }
                BLOXAssetType.YOUTUBE -> {
                    assetResponse = BLOXVideoAsset(jObject)
                }
                else -> {
                    assetResponse = null
                }
            }

            //listener
            editorialGetListener.onSuccess(assetType ,assetResponse)
        } else {
            // The message starts as "Error" plus the code, e.g. "Error404". When the error body
            // parses as JSON, its "message" field replaces it, or an empty string if that field is
            // absent. A null or non-JSON body throws, the exception is caught, and the code-based
            // text stays.
            var errorMsg = "Error"+response.code()
            try{
                val jObjError = JSONObject(response.errorBody()!!.string())
                errorMsg = jObjError.optString("message")
            } catch (e: Exception) {
                e.printStackTrace();
            }

            editorialGetListener.onFailed(errorMsg)
        }
    }

    /**
     * Retrofit calls this when no HTTP reply was obtained; the throwable's message, which may be
     * null, is passed on unchanged.
     */
    override fun onFailure(call: Call<JsonObject?>, throwable: Throwable) {
        Log.d("APITest-Edito-Fail:",""+throwable.message)
        editorialGetListener.onFailed(throwable.message)
    }

}
