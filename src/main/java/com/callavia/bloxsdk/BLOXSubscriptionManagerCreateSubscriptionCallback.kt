/*
 * Handles the Retrofit reply to creating a subscription. Gson binds a successful body to
 * SubscriptionModel, and its id, price, service and trial fields go to the listener. An HTTP error
 * reports a message and a flag that is true only for status 400 or 401. A transport failure
 * reports the throwable message with the flag false.
 */
package com.callavia.bloxsdk

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callavia.bloxsdk.Listener.CreateSubscriptionListener
import com.callavia.bloxsdk.Model.SubscriptionModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BLOXSubscriptionManagerCreateSubscriptionCallback(private val createSubscriptionListener : CreateSubscriptionListener) :
    Callback<JsonObject> {
    override fun onResponse(
        call: Call<JsonObject?>,
        response: Response<JsonObject?>
    ) {
        if(response.isSuccessful){
            Log.d("APITest-Auth-Succ:",""+response.body().toString())
            var gson  = Gson();
            var string = response.body().toString()
            var subscriptionModel = gson.fromJson(string, SubscriptionModel::class.java)

            //listener
            createSubscriptionListener.onSuccess(subscriptionModel.id,subscriptionModel.price,subscriptionModel.service, subscriptionModel.trial)
        } else {
            // The message starts as "Error" plus the code, e.g. "Error400". It is replaced by the
            // error body's "message" field when that body parses as JSON, and kept if parsing
            // throws.
            var errorMsg = "Error"+response.code()
            try{
                val jObjError = JSONObject(response.errorBody()!!.string())
                errorMsg = jObjError.optString("message")
            } catch (e: Exception) {
                e.printStackTrace();
            }

            // The flag is true only for 400 or 401, so a 403 or 500 reply gives false.
            createSubscriptionListener.onFailed(errorMsg,response.code() == 400 || response.code() == 401)
        }
    }

    /**
     * No status code exists on this path, so the flag is always false here.
     */
    override fun onFailure(call: Call<JsonObject?>, throwable: Throwable) {
        Log.d("APITest-Auth-Fail:",""+throwable.message)
        createSubscriptionListener.onFailed(throwable.message,false)
    }

}
