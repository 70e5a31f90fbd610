/*
 * Registers this device's Firebase messaging token with the backend, mirrors the server's list of
 * subscribed topics into NotificationConfig, and subscribes or unsubscribes single topics while
 * sending analytics events. loadTopics stores the token in Prefs once the backend accepts it, and
 * the subscribe calls read it back from there. Each operation posts true to isLoading when it
 * starts and false when it ends. Failures go through processException, which posts a message to
 * showError.
 */
package com.callavia.android.mainactivity

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.android.volley.VolleyError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.AnalyticsCollector
import com.callavia.android.config.NotificationConfig
import com.callavia.android.config.model.NotificationTopic
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.utilities.network.getString

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * Starts as true until loadTopics sets it. It picks the analytics labels
     * "profile"/"onboarding" and "Profile"/"OnBoard".
     */
    private var isFromProfile = true

    private val _isLoading: MutableLiveData<Boolean> = MutableLiveData()
    val isLoading: LiveData<Boolean> get() = _isLoading

    /**
     * A null value means no error is pending.
     */
    private val _showError: MutableLiveData<String?> = MutableLiveData()
    val showError: LiveData<String?> get() = _showError
    /**
     * Uses value rather than postValue, so this must run on the main thread.
     */
    fun consumeError() {
        _showError.value = null
    }

    /**
     * For a VolleyError, parses the response body as JSON and shows its "message" field. If any
     * step throws, it falls back to the exception's message or "Unexpected Error". Uses postValue
     * because it is called from IO coroutines.
     */
    private fun processException(e: Exception) {
        e.printStackTrace()
        val errorMsg = "Unexpected Error"
        if (e is VolleyError) {
            try {
                // networkResponse is null for Volley errors that got no response, such as
                // timeouts. The resulting NullPointerException is caught below and the fallback
                // message is used.
                val errorResStr = e.networkResponse.data.decodeToString()
                val errorRes = JsonParser.parseString(errorResStr).asJsonObject
                Log.e("Error", errorRes.toString())
                FirebaseCrashlytics.getInstance().recordException(Exception(errorRes.toString()))
                _showError.postValue(errorRes.getString("message"))
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                _showError.postValue(e.message ?: errorMsg)
            }
        } else {
            // Non-Volley errors are recorded twice: once as the original exception and once as a
            // new exception carrying only its message.
            FirebaseCrashlytics.getInstance().recordException(e)
            FirebaseCrashlytics.getInstance().recordException(Exception(e.message ?: "Notification Unknown Error"))
            _showError.postValue(e.message ?: errorMsg)
        }
    }

    fun loadTopics(isProfile: Boolean) {
        isFromProfile = isProfile
        // Runs on the IO dispatcher, so all LiveData updates here use postValue.
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.postValue(true)

            // Any failure during token registration or topic loading is reported through
            // processException, and the loading flag is still cleared afterwards, including on the
            // early returns.
            try {
                //Register Firebase token
                if(!Prefs.isFirebaseTokenRegistered()) {
                    // Suspends until the Firebase token task completes. A failed task throws here
                    // and is caught below.
                    val currentFirebaseToken = FirebaseMessaging.getInstance().token.await()
                    if (currentFirebaseToken.isEmpty()) {
                        processException(Exception("Token Register Error"))
                        _isLoading.postValue(false)
                        return@launch
                    }

                    val isRegistered = notificationRepository.registerFirebaseToken(currentFirebaseToken)
                    if (!isRegistered) {
                        processException(Exception("Token Register Error"))
                        _isLoading.postValue(false)
                        return@launch
                    }
                    // The token is saved only after the backend confirms registration. The
                    // getFirebaseToken()!! reads elsewhere depend on this.
                    Prefs.setFirebaseToken(currentFirebaseToken)
                }

                //Load topics
                val subscribedTopics =
                    notificationRepository.getSubscribedTopics(Prefs.getFirebaseToken()!!)
                // Clearing first makes the config match the server's list exactly. If
                // getSubscribedTopics throws, this line is never reached and the old list stays.
                NotificationConfig.clearSubscribedTopics()
                subscribedTopics.forEach {
                    NotificationConfig.addSubscribedTopic(it)
                }
            } catch (e: Exception) {
                processException(e)
            }

            _isLoading.postValue(false)
        }
    }

    fun subscribeToNotifications(topic: NotificationTopic) {
        AnalyticsCollector.sendNotificationSubscribeEvent(
            if(isFromProfile) "profile" else "onboarding",
            topic.label,
            topic.id,
            true
        )
        // This builder lambda is only run when buildJsonObject is called below.
        val properties: Builders.JsonObjectBuilder.() -> Unit = {
            put("name", if(isFromProfile) "Profile" else "OnBoard")
            put("medium", "none")
            put("source", "direct")
            put("content", topic.label)
        }
        AnalyticsCollector.sendSegmentEvent("Push Notification Subscribe", Builders.buildJsonObject(properties))

        // Launched without a dispatcher, so it starts on viewModelScope's main dispatcher, unlike
        // loadTopics.
        viewModelScope.launch {
            _isLoading.postValue(true)
            try {
                if (notificationRepository.subscribe(
                        Prefs.getFirebaseToken()!!,
                        topic.id
                    )
                )
                    // The local config changes only when the repository returns true. A false
                    // result changes nothing and posts no error.
                    NotificationConfig.addSubscribedTopic(topic)
            } catch (e: Exception) {
                processException(e)
            }

            _isLoading.postValue(false)
        }
    }

    fun unSubscribeFromNotifications(topic: NotificationTopic) {
        AnalyticsCollector.sendNotificationSubscribeEvent(
            if(isFromProfile) "profile" else "onboarding",
            topic.label,
            topic.id,
            false
        )
        val properties: Builders.JsonObjectBuilder.() -> Unit = {
            put("name", if(isFromProfile) "Profile" else "OnBoard")
            put("medium", "none")
            put("source", "direct")
            put("content", topic.label)
        }
        AnalyticsCollector.sendSegmentEvent("Push Notification Unsubscribe", Builders.buildJsonObject(properties))
        // Works the same way as the launch in subscribeToNotifications, but removes the topic
        // instead of adding it.
        viewModelScope.launch {
            _isLoading.postValue(true)
            try {
                if (notificationRepository.unsubscribe(
                        Prefs.getFirebaseToken()!!,
                        topic.id
                    )
                )
                    // Removed only when the backend reports success. Otherwise NotificationConfig
                    // still lists the topic.
                    NotificationConfig.removeSubscribedTopic(topic)
            } catch (e: Exception) {
                processException(e)
            }

            _isLoading.postValue(false)
        }
    }
}
