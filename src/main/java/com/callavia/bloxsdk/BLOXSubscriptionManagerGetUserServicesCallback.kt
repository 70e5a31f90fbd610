/*
 * Reads a user's service id from a Retrofit reply that is a JSON array and reports it to a
 * UserServiceListener as a string. The id is cut out of the array's text form rather than parsed
 * as JSON. An empty array reports "0". HTTP errors and transport failures go to onFailed with a
 * message.
 */
package com.callavia.bloxsdk

import android.util.Log
import com.google.gson.JsonArray
import com.callavia.bloxsdk.Listener.UserServiceListener
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BLOXSubscriptionManagerGetUserServicesCallback(private val userServiceListener : UserServiceListener) :
    Callback<JsonArray> {
    override fun onResponse(
        call: Call<JsonArray?>,
        response: Response<JsonArray?>
    ) {
        if(response.isSuccessful){
            Log.d("APITest-UserService1:",""+response.body().toString())
            var string = response.body().toString()

            // "[]" has length 2, so any longer text is treated as holding an element.
            if(string.length > 2){
                // strip the surrounding array brackets, then the quotes around the id
                var removeFirstChar = string.substring(1,string.length-1)
                // Example: ["123"] becomes "123" after the first cut and 123 after this one. This
                // matches an array of one quoted string.
                var serviceId = removeFirstChar.substring(1,removeFirstChar.length-1)
                Log.d("finalId-", "" + serviceId)

                //listener
                userServiceListener.onSuccess(serviceId)
            }else{
                //listener
                userServiceListener.onSuccess("0")
            }


        } else {
            // The message starts as "Error" plus the code, e.g. "Error401". It is replaced by the
            // error body's "message" field when that body parses as JSON, and kept if parsing
            // throws.
            var errorMsg = "Error"+response.code()
            try{
                val jObjError = JSONObject(response.errorBody()!!.string())
                errorMsg = jObjError.optString("message")
            } catch (e: Exception) {
                e.printStackTrace();
            }

            userServiceListener.onFailed(errorMsg)
        }
    }

    /**
     * No HTTP reply exists on this path, so the throwable message, which may be null, is all that
     * is passed on.
     */
    override fun onFailure(call: Call<JsonArray?>, throwable: Throwable) {
        Log.d("APITest-UserService2:",""+throwable.message)
        userServiceListener.onFailed(throwable.message)
    }

}
