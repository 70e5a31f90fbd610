/*
 * Binds a Retrofit editorial search reply to an EditorialSearchModel with Gson and hands it to an
 * EditorialSearchListener; HTTP errors and transport failures both reach onFailed with a message.
 */
package com.callavia.bloxsdk

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callavia.bloxsdk.Listener.EditorialSearchListener
import com.callavia.bloxsdk.Model.EditorialSearch.EditorialSearchModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BLOXQueryEditorialSearchCallback(private val editorialSearchListener: EditorialSearchListener) :
    Callback<JsonObject> {
    override fun onResponse(
        call: Call<JsonObject?>,
        response: Response<JsonObject?>
    ) {
        if(response.isSuccessful){
            Log.d("APITest-Edito-Succ:",""+response.body().toString())
            var gson  = Gson();
            var string = response.body().toString()
            // The JSON tree is turned back into text and Gson binds it by reflection onto
            // EditorialSearchModel.
            var editorialSearchmodel = gson.fromJson(string, EditorialSearchModel::class.java)

            //listener
            editorialSearchListener.onSuccess(editorialSearchmodel)
        } else {
            // The message starts as "Error" plus the code, e.g. "Error500". It is replaced by the
            // error body's "message" field when that body parses as JSON, and kept if parsing
            // throws.
            var errorMsg = "Error"+response.code()
            try{
                val jObjError = JSONObject(response.errorBody()!!.string())
                errorMsg = jObjError.optString("message")
            } catch (e: Exception) {
                e.printStackTrace();
            }

            editorialSearchListener.onFailed(errorMsg)
        }
    }

    /**
     * No HTTP reply exists on this path, so only the throwable message is available.
     */
    override fun onFailure(call: Call<JsonObject?>, throwable: Throwable) {
        Log.d("APITest-Edito-Fail:",""+throwable.message)
        editorialSearchListener.onFailed(throwable.message)
    }

}
