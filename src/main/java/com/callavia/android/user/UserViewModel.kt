/*
 * Holds the account and subscription state behind the sign-in, sign-up, profile and purchase
 * screens, and exposes each outcome as LiveData that the UI observes and then resets through the
 * matching consume or completed method. Network work runs in viewModelScope on the IO dispatcher
 * through UserRepository. Results are saved in UserProfile and Prefs, and errors pass through
 * processException into showError. Every sign-in path that succeeds ends in
 * getAccessControlUserEntitlements, which refreshes access and then sets userLoggedIn. Purchases
 * go from getAvailableSubscriptions to launchBillingFlow, then onPurchasesUpdated, handlePurchase,
 * validatePurchase and postPurchaseAuthenticate, all through the one lazily built billingClient.
 */
package com.callavia.android.user

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.volley.VolleyError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.callavia.android.AnalyticsCollector
import com.callavia.android.AppController
import com.callavia.android.R
import com.callavia.android.config.ProfileConfig
import com.callavia.android.db.Prefs
import com.callavia.android.user.model.Offer
import com.callavia.android.utilities.ContextUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.network.getBoolean
import com.callavia.android.utilities.network.getInt
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getLong
import com.callavia.android.utilities.network.getString
import com.callavia.bloxsdk.AccessControl
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Built by Hilt. It implements PurchasesUpdatedListener and passes itself to provideBillingClient,
 * so onPurchasesUpdated is where purchase results are handled.
 */
@HiltViewModel
class UserViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val contextUtil: ContextUtil
) : ViewModel(), PurchasesUpdatedListener {

    /**
     * Holds the latest error text for the user. Background coroutines set it with postValue, and
     * consumeError clears it to null so an observer does not show the same message again.
     */
    private val _showError = MutableLiveData<String>()
    val showError: LiveData<String>
        get() = _showError

    /**
     * Uses setValue rather than postValue, so it must be called on the main thread.
     */
    fun consumeError() {
        _showError.value = null
    }

    /**
     * Starts false. It becomes true only after getAccessControlUserEntitlements has updated
     * access, and it is reset to false on logout.
     */
    private val _userLoggedIn = MutableLiveData(false)
    val userLoggedIn: LiveData<Boolean>
        get() = _userLoggedIn

    fun loginCompleted() {
        _userLoggedIn.postValue(false)
    }

    private val _userSignedUp = MutableLiveData(false)
    val userSignedUp: LiveData<Boolean>
        get() = _userSignedUp

    fun signUpCompleted() {
        _userSignedUp.postValue(false)
    }

    /**
     * Public and mutable. Most background operations post true when they start and false when they
     * finish or fail.
     */
    val isLoading = MutableLiveData(false)
    /**
     * Created on first access, which is when this view model is handed to provideBillingClient.
     * onCleared ends its connection.
     */
    val billingClient by lazy { contextUtil.provideBillingClient(this) }

    /**
     * Offers whose products the billing library returned, sorted by descending priority.
     * selectedPosition indexes into this list.
     */
    private val _availableSubs = MutableLiveData<List<Offer>>()
    val availableSubscriptions: LiveData<List<Offer>>
        get() = _availableSubs

    /**
     * Carries ready-built purchase parameters for the screen to launch. billingFlowStarted clears
     * the value to null so the same flow is not launched twice.
     */
    private val _billingFlow = MutableLiveData<BillingFlowParams>()
    val billingFlow: LiveData<BillingFlowParams>
        get() = _billingFlow

    fun billingFlowStarted() {
        _billingFlow.postValue(null)
    }

    private val _changeScreenName = MutableLiveData(false)
    val changeScreenName: LiveData<Boolean>
        get() = _changeScreenName

    fun screenNameChanged() {
        _changeScreenName.postValue(false)
    }

    private val _changePassword = MutableLiveData(false)
    val changePassword: LiveData<Boolean>
        get() = _changePassword

    fun passwordChanged() {
        _changePassword.postValue(false)
    }

    /**
     * Set by sendEmailLoginLink when the server confirms the email was sent.
     */
    private val _emailSent = MutableLiveData(false)
    val emailSent: LiveData<Boolean>
        get() = _emailSent

    fun emailSentProcessed() {
        _emailSent.postValue(false)
    }

    /**
     * Set only by postPurchaseAuthenticate, when signing in again after a purchase fails.
     */
    private val _authenticateFailed = MutableLiveData(false)
    val authenticateFailed: LiveData<Boolean>
        get() = _authenticateFailed

    fun authenticateFailedProcessed() {
        _authenticateFailed.postValue(false)
    }

    /**
     * Index into availableSubscriptions chosen on the subscription screen. Most purchase analytics
     * events report it one-based by adding 1.
     */
    var selectedPosition: Int = 0

    val selectedProduct: ProductDetails?
        get() {
            // Bounds check against the list: with 3 offers, positions 0 to 2 return that offer's
            // productDetails. Position 3 or higher, or no list loaded yet, gives null.
            if ((_availableSubs.value?.size ?: 0) > selectedPosition) {
                return _availableSubs.value?.get(selectedPosition)?.productDetails
            } else {
                return null
            }
        }

    /**
     * Set true when the silent re-login during verification fails, or when a password change
     * forces a logout. It tells the UI to ask the user to sign in again.
     */
    private val _promptToLogin = MutableLiveData(false)
    val promptToLogin: LiveData<Boolean>
        get() = _promptToLogin

    /**
     * Turns any failure into a showError message. For a VolleyError it parses the response body as
     * JSON and shows its message field. If the error has no response, or the body cannot be
     * parsed, it records the original exception and shows that exception's message, falling back
     * to the generic login error string.
     */
    private fun processException(e: Exception) {
        e.printStackTrace()
        if (e is VolleyError) {
            try {
                val responseData = e.networkResponse.data
                val data = JsonParser.parseString(responseData.decodeToString()).asJsonObject
                Log.e("Error", data.toString())
                // Wraps the server body in a new exception so the crash report carries the
                // server's reply text.
                FirebaseCrashlytics.getInstance().recordException(Exception(data.toString()))
                _showError.postValue(data.getString("message"))
            } catch (e1: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                _showError.postValue(
                    e.message ?: contextUtil.getString(R.string.login_unexpected_error)
                )
            }

        } else {
            FirebaseCrashlytics.getInstance().recordException(e)
            _showError.postValue(
                e.message ?: contextUtil.getString(R.string.login_unexpected_error)
            )
        }
    }

    /**
     * Signs in with email and password. The field checks run synchronously and return before any
     * network call. On success it saves the user, token, membership and assertion URL, then hands
     * off to getAccessControlUserEntitlements, which clears isLoading.
     */
    fun authenticate(
        email: String,
        password: String,
        calledFrom: String,
        rememberUser: Boolean = false
    ) {
        if (email.isEmpty() || password.isEmpty()) {
            _showError.postValue(contextUtil.getString(R.string.complete_fields))
            return
        } else if (!Utility.isValidEmail(email)) {
            _showError.postValue(contextUtil.getString(R.string.email_invalid))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val response = userRepository.authenticateUser(email, password)
                // Reads id, screen_name, authtoken.value, authtoken.expires, auth_assertion_url
                // and cookies.leefalcon_membership.value. Any parse failure goes to the catch
                // block, where loading is cleared.
                val responseJson = JsonParser.parseString(response).asJsonObject
                val userId = responseJson.getString("id")
                val userName = responseJson.getString("screen_name")
                val token = responseJson.getJsonObject("authtoken").getString("value")
                val expires = responseJson.getJsonObject("authtoken").getLong("expires")
                val assertionUrl = responseJson.getString("auth_assertion_url")
                val membership = responseJson.getJsonObject("cookies")
                    .getJsonObject("leefalcon_membership").getString("value")
                // The password is stored only when rememberUser is true. verifyUser relies on that
                // stored password to sign in again automatically.
                UserProfile.saveUser(
                    email, userId, userName, if (rememberUser) password else null
                )
                UserProfile.setAuthToken(token, expires)
                UserProfile.setLeeFalconMembership(membership)
                Prefs.setAuthAssertionUrl(assertionUrl)
                contextUtil.fireLoginAnalyticsEvents(calledFrom)
                _promptToLogin.postValue(false)
                getAccessControlUserEntitlements()
            } catch (e: Exception) {
                processException(e)
                // Only the automatic re-login from verifyUser passes "verification", so a failed
                // silent retry asks the user to sign in manually.
                if (calledFrom == "verification") _promptToLogin.postValue(true)
                isLoading.postValue(false)
            }
        }
    }

    fun consumeLoginPrompt() {
        _promptToLogin.postValue(false)
    }

    /**
     * Checks the saved auth token with the server and refreshes the membership value. If the check
     * fails, the user is logged out. When a password was remembered and auto-login is allowed,
     * authenticate is then retried with the stored credentials.
     */
    fun verifyUser() {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val response = userRepository.verifyUser(UserProfile.getAuthToken())
                val responseJson = JsonParser.parseString(response).asJsonObject
                val membership =
                    responseJson.getJsonObject("custom").getString("leefalcon_membership")
                UserProfile.setLeeFalconMembership(membership)
                isLoading.postValue(false)
                getAccessControlUserEntitlements()
            } catch (e: Exception) {
                // Name and password are read before the logout call below, and the retry uses
                // these values.
                val userName = UserProfile.getUserName()
                val pass = UserProfile.getUserPassword()
                UserProfile.logout(UserProfile.LogoutReason.AUTH_TOKEN_INVALID)
                _userLoggedIn.postValue(false)
                e.printStackTrace()
                // No retry happens when auto-login is disabled or no password was remembered, so
                // the user stays logged out.
                if (ProfileConfig.disableAutoLogin() || pass.isEmpty()) {
                    isLoading.postValue(false)
                } else {
                    // authenticate starts its own coroutine. Because calledFrom is "verification",
                    // a failure there sets promptToLogin.
                    authenticate(userName, pass, "verification", true)
                }
            }
        }
    }

    /**
     * Registers an account after checking that all fields are filled, the email format is valid
     * and both passwords match. It then signs in with the same credentials.
     */
    fun createNewUser(
        email: String,
        password: String,
        confirmPassword: String,
        calledFrom: String,
        rememberUser: Boolean = false
    ) {
        if (email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
            _showError.postValue(contextUtil.getString(R.string.complete_fields))
            return
        } else if (!Utility.isValidEmail(email)) {
            _showError.postValue(contextUtil.getString(R.string.email_invalid))
            return
        } else if (password != confirmPassword) {
            _showError.postValue(contextUtil.getString(R.string.fields_dont_match))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val response = userRepository.createNewUser(email, password)
                val responseJson = JsonParser.parseString(response).asJsonObject
                // Passes the screen_name from the sign-up response to the analytics event.
                contextUtil.fireSignUpAnalyticsEvents(
                    calledFrom,
                    email,
                    responseJson.getString("screen_name")
                )
                isLoading.postValue(false)
                // authenticate runs in a separate coroutine, so userSignedUp is posted without
                // waiting for the sign-in to finish.
                authenticate(email, password, calledFrom, rememberUser)
                _userSignedUp.postValue(true)
            } catch (e: Exception) {
                isLoading.postValue(false)
                processException(e)
            }
        }
    }

    /**
     * Asks the server to email a sign-in link. Only the exact response body "true" counts as sent;
     * any other body shows the failure string.
     */
    fun sendEmailLoginLink(email: String) {
        if (email.isEmpty() || !Utility.isValidEmail(email)) {
            _showError.postValue(contextUtil.getString(R.string.enter_email_login_link))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val response = userRepository.sendEmailLoginLink(email)
                if (response == "true") {
                    _emailSent.postValue(true)
                } else {
                    _showError.postValue(contextUtil.getString(R.string.email_link_failure))
                }
            } catch (e: Exception) {
                processException(e)
            }
            // Reached after both the success path and the catch path, so loading ends here either
            // way.
            isLoading.postValue(false)
        }
    }

    /**
     * Exchanges the code for an auth token, then loads the profile through getUser.
     */
    fun authenticateByCode(code: String, calledFrom: String) {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val response = userRepository.authenticateUserByCode(code)
                // The response is a pair of token and nullable expiry. A null expiry is stored as
                // 0L.
                UserProfile.setAuthToken(response.first, response.second ?: 0L)
                isLoading.postValue(false)
                getUser(calledFrom)
            } catch (e: Exception) {
                isLoading.postValue(false)
                processException(e)
            }
        }
    }

    fun authenticateByCookie(token: String, calledFrom: String) {
        // Stores the given token with an expiry one year ahead: 31536000000 ms is 365 × 86,400,000
        // ms. Nothing is checked until getUser calls the server.
        UserProfile.setAuthToken(token, System.currentTimeMillis() + 31536000000) // 1 year
        getUser(calledFrom)
    }

    /**
     * Loads id, email, screen name and custom.leefalcon_membership for the current token and saves
     * them. Unlike authenticate, no password is stored. On success,
     * getAccessControlUserEntitlements clears loading later.
     */
    private fun getUser(calledFrom: String) {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val response = userRepository.getUser(UserProfile.getAuthToken())
                val responseJson = JsonParser.parseString(response).asJsonObject
                val userId = responseJson.getString("id")
                val email = responseJson.getString("email")
                val userName = responseJson.getString("screen_name")
                val membership =
                    responseJson.getJsonObject("custom").getString("leefalcon_membership")
                UserProfile.saveUser(email, userId, userName)
                UserProfile.setLeeFalconMembership(membership)
                contextUtil.fireLoginAnalyticsEvents(calledFrom)
                getAccessControlUserEntitlements()
            } catch (e: Exception) {
                isLoading.postValue(false)
                processException(e)
            }
        }
    }

    /**
     * Both entries must be non-empty and equal before the server call. The local screen name
     * changes only after the server call returns without throwing.
     */
    fun changeScreenName(name: String, repeatName: String) {
        if (name.isEmpty() || repeatName.isEmpty()) {
            _showError.postValue(contextUtil.getString(R.string.complete_fields))
            return
        } else if (name != repeatName) {
            _showError.postValue(contextUtil.getString(R.string.fields_dont_match))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                userRepository.changeScreenName(name, UserProfile.getAuthToken())
                UserProfile.setScreenName(name)
                _changeScreenName.postValue(true)
            } catch (e: Exception) {
                processException(e)
            }
            isLoading.postValue(false)
        }
    }

    /**
     * First signs in with the old password and stores the fresh token, then sends the new password
     * using that token.
     */
    fun changePassword(
        oldPassword: String,
        newPassword: String,
        repeatPassword: String
    ) {
        if (oldPassword.isEmpty() || newPassword.isEmpty() || repeatPassword.isEmpty()) {
            _showError.postValue(contextUtil.getString(R.string.complete_fields))
            return
        } else if (newPassword != repeatPassword) {
            _showError.postValue(contextUtil.getString(R.string.fields_dont_match))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            // Declared outside the try so the second stage can use it; the catch returns early, so
            // it is always assigned before use.
            val response: String
            try {
                response = userRepository.authenticateUser(UserProfile.getUserName(), oldPassword)
            } catch (e: Exception) {
                isLoading.postValue(false)
                // A server error whose body has a non-blank message forces logout and a login
                // prompt. A failure that is not a VolleyError only clears loading and shows no
                // error.
                if (e is VolleyError) {
                    try {
                        val responseData = e.networkResponse.data
                        val data = JsonParser.parseString(responseData.decodeToString()).asJsonObject
                        if (data.getString("message").isNotBlank()) {
                            e.printStackTrace()
                            forceLogout()
                        }
                    } catch (e1: Exception) {
                        isLoading.postValue(false)
                        processException(e)
                    }
                }
                return@launch
            }
            try {
                val responseJson = JsonParser.parseString(response).asJsonObject
                UserProfile.setAuthToken(
                    responseJson.getJsonObject("authtoken").getString("value"),
                    responseJson.getJsonObject("authtoken").getLong("expires")
                )
                userRepository.changePassword(newPassword, UserProfile.getAuthToken())
                // The stored password is replaced only when one was saved before, so a user who
                // chose not to be remembered still has no saved password.
                if (UserProfile.getUserPassword().isNotEmpty()) {
                    UserProfile.saveUserPassword(newPassword)
                }
                _changePassword.postValue(true)
                isLoading.postValue(false)
            } catch (e: Exception) {
                isLoading.postValue(false)
                processException(e)
            }
        }
    }

    /**
     * Asks the server to end the session, but logs out locally even if that call fails. It then
     * refreshes the AccessControl audience for the now signed-out user.
     */
    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                userRepository.logout(UserProfile.getAuthToken())
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            UserProfile.logout(UserProfile.LogoutReason.BUTTON_PROFILE)
            _userLoggedIn.postValue(false)
            // Falls back to the analytics anonymous id when no user id is stored.
            val userId = UserProfile.getUserId().ifEmpty {
                AppController.getSegmentAnalytics().anonymousId()
            }
            AccessControl.getAudienceForUser(userId, !UserProfile.isLoggedIn(), null)
        }
    }

    /**
     * Clears the session locally and raises the login prompt, then also runs logout for the server
     * call and the audience refresh.
     */
    private fun forceLogout() {
        UserProfile.logout(UserProfile.LogoutReason.AUTH_TOKEN_INVALID)
        _userLoggedIn.postValue(false)
        _promptToLogin.postValue(true)
        isLoading.postValue(false)
        logout()
    }

    /**
     * Last step of every successful sign-in. It refreshes the AccessControl audience, then updates
     * user access with the current token, and marks the user logged in only if that update
     * succeeds. It posts isLoading false in every case, ending the loading the caller started.
     */
    private fun getAccessControlUserEntitlements() {
        // The audience lookup runs on the caller's thread before the coroutine starts. The second
        // argument is true when nobody is logged in.
        val userId = UserProfile.getUserId().ifEmpty { AppController.getSegmentAnalytics().anonymousId() }
        AccessControl.getAudienceForUser(userId, !UserProfile.isLoggedIn(), null)
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                AccessControl.updateUserAccess(UserProfile.getAuthToken())
                _userLoggedIn.postValue(true)
                AnalyticsCollector.sendChartBeatUserStatus()
            } catch (e: Exception) {
                processException(e)
            }
            isLoading.postValue(false)
        }
    }

    /**
     * Merges server subscription services into offers. If the caller passed offers, it only fills
     * in productId and priority for offers whose serviceId matches a service, and leaves the rest
     * unchanged. If the list is empty, it builds one offer per service and skips hidden or
     * disabled ones. Example: services a (visible) and b (hidden) with no offers give a single
     * Offer for a.
     */
    private fun populateOffers(
        offers: MutableList<Offer>,
        services: Map<String, JsonObject>
    ) {
        if (offers.isNotEmpty()) {
            for (offer in offers) {
                if (services.containsKey(offer.serviceId)) {
                    // The empty JsonObject fallback only satisfies the nullable map lookup, since
                    // containsKey was checked just before.
                    val service = services[offer.serviceId] ?: JsonObject()
                    offer.productId =
                        service.getJsonObject("config").getString("android_product_id")
                    offer.priority = service.getInt("priority")
                }
            }
        } else {
            for ((i, service) in services) {
                if (service.getBoolean("hidden") == true || service.getBoolean("disabled") == true) continue
                offers.add(
                    Offer(
                        serviceId = i,
                        description = service.getString("description"),
                        priority = service.getInt("priority"),
                        productId = service.getJsonObject("config").getString("android_product_id")
                    )
                )
            }
        }
    }

    /**
     * Keeps only offers whose productId is in ProfileConfig.subscribeProducts and turns each one
     * into a subscription product query. Duplicate ids are kept as they appear.
     */
    private fun getSubscribeProducts(offers: List<Offer>): MutableList<QueryProductDetailsParams.Product> {
        val subscribeProducts = ProfileConfig.subscribeProducts
        val productList: MutableList<String> = mutableListOf()
        for (offer in offers) {
            if (subscribeProducts.contains(offer.productId)) {
                productList.add(offer.productId)
            }
        }
        return productList.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }.toMutableList()
    }

    /**
     * Loads services, connects to billing, queries the matching subscription products and posts
     * the resulting offers. populateOffers changes the offers list in place, and the matching
     * offers get their productDetails attached.
     */
    fun getAvailableSubscriptions(calledFrom: String, offers: MutableList<Offer>) {
        isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val services = userRepository.getSubscriptionServices()
                // The listener callbacks run after this try block has finished, so exceptions
                // thrown inside them are not caught by the catch below.
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode ==
                            BillingClient.BillingResponseCode.OK
                        ) {
                            populateOffers(offers, services)
                            val params =
                                QueryProductDetailsParams.newBuilder()
                                    .setProductList(getSubscribeProducts(offers))
                                    .build()
                            billingClient.queryProductDetailsAsync(params) { productDetailsResult,
                                                                             productDetailsList ->
                                isLoading.postValue(false)
                                // A null product list posts nothing, so the previous offers stay
                                // in place.
                                if (productDetailsResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    if (productDetailsList != null) {
                                        if (productDetailsList.isNotEmpty()
                                            && calledFrom.isNotEmpty()
                                        ) {
                                            contextUtil.fireIAPListAnalyticsEvent(
                                                calledFrom,
                                                productDetailsList
                                            )
                                        }
                                        val availableOffers = mutableListOf<Offer>()
                                        // Still empty after populateOffers only when no service
                                        // produced an offer. In that case every returned product
                                        // becomes a plain Offer.
                                        if (offers.isEmpty()) {
                                            availableOffers.addAll(productDetailsList.map {
                                                Offer(it)
                                            })
                                        } else {
                                            // Nested match: an offer is added once for each
                                            // returned product with the same productId, and the
                                            // order follows the offers list until the sort.
                                            for (offer in offers) {
                                                for (product in productDetailsList) {
                                                    if (offer.productId == product.productId) {
                                                        offer.productDetails = product
                                                        availableOffers.add(offer)
                                                    }
                                                }
                                            }
                                        }
                                        // Sorts by descending priority, so priorities 1, 5, 3 give
                                        // the order 5, 3, 1. sortByDescending is stable, so equal
                                        // priorities keep their order.
                                        if (availableOffers.size > 1) {
                                            availableOffers.sortByDescending { it.priority }
                                        }
                                        _availableSubs.postValue(availableOffers)
                                    }
                                } else {
                                    _showError.postValue(productDetailsResult.debugMessage)
                                }
                            }
                        } else {
                            // Billing setup failed, so loading ends and the library's debug
                            // message is shown.
                            isLoading.postValue(false)
                            _showError.postValue(billingResult.debugMessage)
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        Log.w("Billing", "Disconnected")
                    }
                })
            } catch (e: Exception) {
                processException(e)
            }
        }
    }

    /**
     * Builds purchase parameters for selectedProduct and posts them to billingFlow; it does
     * nothing when no product is selected. If the user already has a subscription, it first looks
     * up current purchases so the new plan replaces the old one.
     */
    fun launchBillingFlow() {
        selectedProduct?.let { product ->
            contextUtil.fireIAPAddToCartEvent(product, selectedPosition + 1)
            // Uses the product's first subscription offer. With no offers, the token is an empty
            // string.
            val offerToken = product.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: ""
            val productDetailsParamList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .setOfferToken(offerToken)
                    .build()
            )
            val builtParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamList)
            if (UserProfile.hasIAPSubscription()) {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS).build()
                            ) { br, purchases ->
                                if (br.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // With no purchases, the stored subscription is cleared and a
                                    // plain purchase flow is posted. Otherwise the first
                                    // purchase's token is replaced using CHARGE_FULL_PRICE mode.
                                    if (purchases.isEmpty()) UserProfile.resetSubscription()
                                    else builtParams.setSubscriptionUpdateParams(
                                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldPurchaseToken(purchases.first().purchaseToken)
                                            .setSubscriptionReplacementMode(
                                                BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                                            )
                                            .build()
                                    )
                                    // Posted only when the purchase query succeeds. A failed
                                    // connection or query posts nothing.
                                    _billingFlow.postValue(builtParams.build())
                                }
                            }
                        }
                    }

                    override fun onBillingServiceDisconnected() = Unit

                })
            } else {
                _billingFlow.postValue(builtParams.build())
            }
        }
    }

    /**
     * Billing library callback. It fires a cancel or checkout analytics event for the selected
     * product. It then passes on only the purchase whose first product matches the selection and
     * differs from the stored subscription.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        selectedProduct?.also {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                contextUtil.fireIAPCancelledEvent(it, selectedPosition + 1)
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                || billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
            ) {
                // BILLING_UNAVAILABLE is also counted as a checkout for analytics.
                contextUtil.fireIAPCheckoutEvent(it, selectedPosition + 1)
            }
        }
        Log.d("purchasesUpdated", "${billingResult.debugMessage}/${billingResult.responseCode}")
        if (purchases == null) return
        // With no selected product the id is empty, so no purchase matches.
        val productId = selectedProduct?.productId ?: ""
        // Skipping the subscription already stored means a repeated callback for the same plan is
        // not acknowledged and validated again.
        purchases.find { it.products.firstOrNull() == productId }?.let { purchase ->
            if (UserProfile.getSubscription() != purchase.products.firstOrNull()) {
                handlePurchase(purchase)
            }
        }
    }

    /**
     * Acknowledges a completed purchase that is not yet acknowledged, then validates it with the
     * server once acknowledged. Pending purchases and already acknowledged ones are not handled
     * here.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                // Cleared before acknowledging so that, if validation does not finish,
                // loadPurchases sends the purchase for validation again the next time it runs.
                Prefs.setPurchaseValidated(false)
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                    if (it != null) {
                        if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                            // The connection is ended once the purchase is acknowledged. Later
                            // billing calls start a new connection.
                            billingClient.endConnection()
                            validatePurchase(purchase)
                        } else {
                            Log.e("Billing error", "${it.debugMessage}/${it.responseCode}")
                            FirebaseCrashlytics.getInstance()
                                .recordException(Exception("${it.debugMessage}/${it.responseCode}"))
                            _showError.postValue(it.debugMessage)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends product id, purchase token, user name and auth token to the server. Only a true reply
     * marks the purchase validated, stores the subscription, posts ad_free_acquired on EventBus
     * when the ad-free experience applies, fires the completion event and signs in again. A false
     * reply leaves the validated flag off.
     */
    private fun validatePurchase(purchase: Purchase) {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val productId = purchase.products.first()
                val purchaseToken = purchase.purchaseToken
                val userName = UserProfile.getUserName()
                val authToken = UserProfile.getAuthToken()
                if (userRepository.validatePurchase(
                        productId, purchaseToken, userName, authToken
                    )) {
                    Prefs.setPurchaseValidated(true)
                    UserProfile.setSubscription(productId)
                    if (UserProfile.isAdsFreeExperience) {
                        EventBus.getDefault().post("ad_free_acquired")
                    }
                    // No event fires when no offer is selected, for example when validation comes
                    // from loadPurchases before offers are loaded.
                    selectedProduct?.let { contextUtil.fireIAPCompletedEvent(purchase, it, selectedPosition) }
                    postPurchaseAuthenticate()
                }
            } catch (e: Exception) {
                processException(e)
            }
            isLoading.postValue(false)
        }
    }

    /**
     * Signs in again with the stored name and password to refresh the token, membership and
     * assertion URL after a purchase, then refreshes access. Any failure posts authenticateFailed
     * instead of an error message.
     */
    private fun postPurchaseAuthenticate() {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading.postValue(true)
            try {
                val userName = UserProfile.getUserName()
                val password = UserProfile.getUserPassword()
                val response = userRepository.authenticateUser(userName, password)
                val responseJson = JsonParser.parseString(response).asJsonObject
                val token = responseJson.getJsonObject("authtoken").getString("value")
                val expires = responseJson.getJsonObject("authtoken").getLong("expires")
                val assertionUrl = responseJson.getString("auth_assertion_url")
                val membership = responseJson.getJsonObject("cookies")
                    .getJsonObject("leefalcon_membership").getString("value")
                UserProfile.setAuthToken(token, expires)
                UserProfile.setLeeFalconMembership(membership)
                Prefs.setAuthAssertionUrl(assertionUrl)
                getAccessControlUserEntitlements()
            } catch (e: Exception) {
                _authenticateFailed.postValue(true)
            }
            isLoading.postValue(false)
        }
    }

    /**
     * Checks owned subscriptions. If there are none, the stored subscription is cleared. If one
     * exists but was never validated, the first one is sent to validatePurchase again.
     */
    fun loadPurchases() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build()
                    ) { br, purchases ->
                        if (br.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (purchases.isEmpty()) UserProfile.resetSubscription()
                            else if (!Prefs.isPurchaseValidated()) {
                                validatePurchase(purchases.first())
                            }
                        }
                        // Ends the connection after the query, whatever the query result.
                        billingClient.endConnection()
                    }
                }
            }
            override fun onBillingServiceDisconnected() = Unit
        })
    }

    /**
     * Closes the billing connection. If nothing has used the lazy client yet, it is created here
     * just to be closed.
     */
    override fun onCleared() {
        billingClient.endConnection()
        super.onCleared()
    }
}
