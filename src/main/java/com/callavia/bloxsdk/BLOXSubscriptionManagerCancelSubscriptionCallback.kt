/*
 * Handles the Retrofit reply to a subscription cancellation. Gson binds a successful body to
 * CancelSubscriptionModel, and its sucess field goes to the listener. An HTTP error passes a
 * message plus a flag that is true only for status 400 or 401. A transport failure passes the
 * throwable message with the flag false.
 */
package com.callavia.bloxsdk

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callavia.bloxsdk.Listener.CancelSubscriptionListener
import com.callavia.bloxsdk.Model.CancelSubscriptionModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BLOXSubscriptionManagerCancelSubscriptionCallback(private val cancelSubscriptionListener : CancelSubscriptionListener) :
    Callback<JsonObject> {
    override fun onResponse(
        call: Call<JsonObject?>,
        response: Response<JsonObject?>
    ) {
        if(response.isSuccessful){
            Log.d("APITest-Auth-Succ:",""+response.body().toString())
            var gson  = Gson();
            var string = response.body().toString()
            var cancelSubscriptionModel = gson.fromJson(string, CancelSubscriptionModel::class.java)

            //listener
            cancelSubscriptionListener.onSuccess(cancelSubscriptionModel.sucess)
        } else {
            // The message starts as "Error" plus the code, e.g. "Error401". It is replaced by the
            // error body's "message" field when that body parses as JSON.
            var errorMsg = "Error"+response.code()
            try{
                val jObjError = JSONObject(response.errorBody()!!.string())
                errorMsg = jObjError.optString("message")
            } catch (e: Exception) {
                e.printStackTrace();
            }

            // Flag example: a 401 reply gives true and a 500 reply gives false.
            cancelSubscriptionListener.onFailed(errorMsg,response.code() == 400 || response.code() == 401)
        }
    }

    /**
     * No status code exists on this path, so the flag is false.
     */
    override fun onFailure(call: Call<JsonObject?>, throwable: Throwable) {
        Log.d("APITest-Auth-Fail:",""+throwable.message)
        cancelSubscriptionListener.onFailed(throwable.message,false)
    }

}
