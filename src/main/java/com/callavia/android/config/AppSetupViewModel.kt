/*
 * Drives the app's startup load. It fetches the user profile, then the main configuration and
 * section layout, then the continue-watching markers and live schedule when needed, and alongside
 * that it reconciles push notification topic subscriptions. Each loader raises a shared
 * pending-request counter before launching its IO coroutine and lowers it on success, and
 * dataLoaded turns true when the counter returns to zero. A failure in the profile or
 * configuration step posts showErrorDialog and leaves the counter above zero, so dataLoaded stays
 * false. Failures in the other loaders are logged and still count as finished.
 */
package com.callavia.android.config

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.VolleyError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import com.callavia.android.db.Prefs
import com.callavia.android.mainactivity.repository.MainRepository
import com.callavia.android.mainactivity.repository.NotificationRepository
import com.callavia.android.user.UserProfile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class AppSetupViewModel @Inject constructor(private val mainRepository: MainRepository, private val notificationRepository: NotificationRepository): ViewModel() {
    /**
     * Number of loaders started but not yet finished; dataLoaded is posted when it drops back to
     * zero.
     */
    private var requestCount = 0
    private val _dataLoaded = MutableLiveData(false)
    val dataLoaded: LiveData<Boolean> = _dataLoaded
    private val _showErrorDialog = MutableLiveData(false)
    val showErrorDialog: LiveData<Boolean> = _showErrorDialog
    /**
     * Set when the profile reports a required update; observers call updateDialogShown to clear
     * it.
     */
    private val _showUpdateDialog = MutableLiveData(false)
    val showUpdateDialog: LiveData<Boolean> = _showUpdateDialog
    fun updateDialogShown() {
        _showUpdateDialog.postValue(false)
    }
    /**
     * Posted as soon as the main configuration is stored, before its dependent loaders finish, so
     * it can become true well before dataLoaded.
     */
    private val _configLoaded = MutableLiveData(false)
    val configLoaded: LiveData<Boolean> = _configLoaded

    @Synchronized
    private fun requestStarted() {
        requestCount += 1
    }

    @Synchronized
    private fun requestFinished() {
        // The counter is touched from several IO coroutines, so each change holds this object's
        // lock. Nested loaders increment before their parent decrements, so the count cannot
        // reach zero while children are still pending.
        requestCount -= 1
        if (requestCount == 0) {
            viewModelScope.launch {
                _dataLoaded.postValue(true)
            }
        }
    }

    /**
     * Logs the failure to Crashlytics, using the server's JSON error body when a Volley error
     * carries one. If the response or its body is missing or is not JSON, the parse throws and the
     * original exception is recorded instead.
     */
    private fun processException(exception: Exception, showError: Boolean) {
        exception.printStackTrace()
        if (exception is VolleyError) {
            try {
                val bytes = exception.networkResponse.data
                val strData = String(bytes)
                val jsonObject = JsonParser.parseString(strData).asJsonObject
                Log.e("Error", jsonObject.toString())
                FirebaseCrashlytics.getInstance().recordException(Exception(jsonObject.toString()))
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        } else {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
        // Required loaders pass true and skip requestFinished, so the counter stays above zero and
        // the error dialog takes the place of the finished signal. Optional loaders pass false and
        // are counted as done.
        if (showError) {
            viewModelScope.launch {
                _showErrorDialog.postValue(true)
            }
        } else {
            requestFinished()
        }
    }

    fun loadData() {
        // Starts a fresh count for a new load; the topic loader runs alongside the profile chain
        // only when a Firebase token was registered earlier.
        requestCount = 0
        getProfile()
        if (Prefs.isFirebaseTokenRegistered()) {
            getSubscribedTopics()
        }
    }

    private fun getProfile() {
        requestStarted()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ProfileConfig.clearData()
                val selectedAppManVersion = Prefs.getSelectedAppManVersion()
                val profileConfig = mainRepository.getProfile(selectedAppManVersion)
                Prefs.setProfileConfig(profileConfig)
                // The stored version selection is reset to 0 once the fetched profile is saved.
                Prefs.setSelectedAppManVersion(0)
                if (PromptConfig.isUpdateRequired()) {
                    if (PromptConfig.getUpgradeRequiredPrompt() != null) {
                        // A required update with a prompt ends the load here without calling
                        // requestFinished, so dataLoaded stays false and only the update dialog is
                        // signalled.
                        _showUpdateDialog.postValue(true)
                        return@launch
                    }
                }
                // Both children are started before this loader finishes, so the configuration and
                // section requests run concurrently.
                loadConfiguration()
                loadSectionView()
                requestFinished()
            } catch (ex: Exception) {
                processException(ex, true)
            }
        }
    }

    private fun loadConfiguration() {
        requestStarted()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val customEndpoint = CustomizationConfig.getCustomEndpoint()
                val configuration = mainRepository.getMainConfig(customEndpoint)
                AppConfig.setConfiguration(configuration)
                Prefs.setMainConfig(configuration)
                _configLoaded.postValue(true)
                loadContinueWatchingIfNeeded()
                loadLiveVideoScheduleIfNeeded()
                // Leave time for the splash ad before reporting the load as finished
                if (AppConfig.splashAd.length > 0) {
                    // While this coroutine waits, its own count is still held, so dataLoaded is
                    // delayed by the full 5000 ms even if every other request has finished.
                    delay(5000)
                }
                requestFinished()
            } catch (ex: Exception) {
                processException(ex, true)
            }
        }
    }

    private fun loadSectionView() {
        requestStarted()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val customEndpoint = CustomizationConfig.getCustomEndpoint()
                val sectionsConfig = mainRepository.getSectionsConfig(customEndpoint)
                Prefs.setSectionsConfig(sectionsConfig)
                requestFinished()
            } catch (ex: Exception) {
                processException(ex, false)
            }
        }
    }

    private fun loadContinueWatchingIfNeeded() {
        if (!UserProfile.isLoggedIn()) {
            return
        }
        val assets = AppConfig.assetFeed.filter { item -> item.style == "continue_watching" }
        // Only an asset feed with exactly one continue_watching entry triggers the fetch; none or
        // several skip it.
        if (assets.size == 1) {
            requestStarted()
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val list = mainRepository.getRecentMarkers(UserProfile.getAuthToken())
                    AppConfig.setContinueWatching(list)
                    requestFinished()
                } catch (ex: Exception) {
                    processException(ex, false)
                }
            }
        }
    }

    private fun loadLiveVideoScheduleIfNeeded() {
        val alertBanner = AppConfig.alertBanner
        if (alertBanner.feed.isEmpty()) {
            return
        }
        requestStarted()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val scheduleList = mainRepository.getLiveVideoSchedule(alertBanner.feed)
                // The banner's schedule list is replaced in place, so holders of the same list see
                // the new entries.
                alertBanner.scheduleList.clear()
                alertBanner.scheduleList.addAll(scheduleList)
                requestFinished()
            } catch (ex: Exception) {
                processException(ex, false)
            }
        }
    }

    private fun getSubscribedTopics() {
        requestStarted()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val newToken = FirebaseMessaging.getInstance().token.await()
                val oldToken = Prefs.getFirebaseToken()
                // When the stored token is non-empty and differs from the current one, the server
                // is told of the change before the new token is saved, so the calls below use it.
                if (oldToken!!.isNotEmpty() && oldToken != newToken) {
                    notificationRepository.updateFirebaseToken(oldToken, newToken)
                    Prefs.setFirebaseToken(newToken)
                }
                val token = Prefs.getFirebaseToken()
                val list = notificationRepository.getSubscribedTopics(token)
                val mandatoryTypes = NotificationConfig.notificationTopics
                for (item in list) {
                    NotificationConfig.addSubscribedTopic(item)
                    // Topics matching a mandatory id, ignoring case, have their unsubscribe stamp
                    // cleared and are never unsubscribed.
                    if (mandatoryTypes.any { element -> item.id.equals(element.id, ignoreCase = true) }) {
                        Prefs.saveUnsubscribeTopicTime(item.id, 0)
                        continue
                    }
                    val unsubscribeTime = Prefs.getUnsubscribeTopicTime(item.id)

                    // Other topics get a two-step grace period. The first load that sees one with
                    // no stamp records the current time, and a later load unsubscribes it once 24
                    // hours (86,400,000 ms) have passed. For example, a topic stamped 25 hours
                    // earlier gives 90,000,000 ms and is removed.
                    if (unsubscribeTime > 0) {
                        val duration = System.currentTimeMillis() - unsubscribeTime
                        if (duration >= 24 * 60 * 60 * 1000) {
                            // A failed unsubscribe is only printed. The stamp stays set, so the
                            // next load retries it, and the loop goes on with the remaining
                            // topics.
                            try {
                                val firebaseToken = Prefs.getFirebaseToken()
                                notificationRepository.unsubscribe(firebaseToken, item.id)
                                Prefs.saveUnsubscribeTopicTime(item.id, 0)
                                NotificationConfig.removeSubscribedTopic(item)
                            }
                            catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    else {
                        Prefs.saveUnsubscribeTopicTime(item.id, System.currentTimeMillis())
                    }
                }
                requestFinished()
            } catch (ex: Exception) {
                processException(ex, false)
            }
        }
    }
}
