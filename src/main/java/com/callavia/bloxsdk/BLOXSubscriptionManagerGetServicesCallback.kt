/*
 * Picks one service out of a Retrofit reply whose top-level keys are service ids and reports its
 * details. The body is parsed again with org.json, and the entry under the id given at
 * construction is taken out. Gson binds that entry to ServiceModel, whose id, name, description
 * and driver go to the ServiceListener. HTTP errors and transport failures both reach onFailed
 * with a message.
 */
package com.callavia.bloxsdk

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.callavia.bloxsdk.Listener.ServiceListener
import com.callavia.bloxsdk.Model.ServiceModel
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BLOXSubscriptionManagerGetServicesCallback(private val id : String, private val serviceListener : ServiceListener) :
    Callback<JsonObject> {
    override fun onResponse(
        call: Call<JsonObject?>,
        response: Response<JsonObject?>
    ) {
        if(response.isSuccessful){
            Log.d("APITest-Ser-Succ:",""+response.body().toString())

            val jObject = JSONObject(response.body().toString())

            // The reply must have a top-level key equal to id whose value is an object. Otherwise
            // optJSONObject returns null, the !! throws, and no listener method runs.
            val selectedServiceObject : JSONObject = jObject.optJSONObject(id)!!

            var gson  = Gson();
            var string = selectedServiceObject.toString()
            // Only the selected entry is turned back into text, so Gson binds the fields of that
            // one service.
            var serviceModel = gson.fromJson(string, ServiceModel::class.java)

            //listener
            serviceListener.onSuccess(serviceModel.id,serviceModel.name,serviceModel.description,serviceModel.driver)
        } else {
            // The message starts as "Error" plus the code, e.g. "Error404". It is replaced by the
            // error body's "message" field when that body parses as JSON.
            var errorMsg = "Error"+response.code()
            try{
                val jObjError = JSONObject(response.errorBody()!!.string())
                errorMsg = jObjError.optString("message")
            } catch (e: Exception) {
                e.printStackTrace();
            }

            serviceListener.onFailed(errorMsg)
        }
    }

    override fun onFailure(call: Call<JsonObject?>, throwable: Throwable) {
        Log.d("APITest-Ser-Fail:",""+throwable.message)
        serviceListener.onFailed(throwable.message)
    }

}
