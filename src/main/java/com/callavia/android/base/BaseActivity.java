/*
 * Shared activity base that other screens extend, bundling notification handling, interstitial
 * ads, a progress dialog, toasts and analytics hooks. While resumed, it listens for local
 * "myFunction" broadcasts and turns each one into an alert whose Open button sends the broadcast's
 * extras through openAssetFromNotification. That method either opens a URL in
 * ExternalWebViewActivity or hands the asset to OpenAssetUtils. checkNotificationPermission stores
 * its listener in mListener so that notificationPermissionLauncher's callback, registered when the
 * object is built, can report the user's answer later. OpenAssetUtils calls showProgressDialog and
 * hideProgressDialog around its article request.
 */
package com.callavia.android.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chartbeat.androidsdk.Tracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.config.AppConfig;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.db.Prefs;
import com.callavia.android.mediaplayer.AudioNotification;
import com.callavia.android.user.UserProfile;
import com.callavia.android.user.UserViewModel;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.HashMap;

@AndroidEntryPoint
public class BaseActivity extends Hilt_BaseActivity {
    /**
     * Holds only the most recently shown dialog; each showProgressDialog call replaces it, so
     * hideProgressDialog dismisses just that one.
     */
    ProgressDialog progressDialog;
    /**
     * Set by each checkNotificationPermission call and read by the launcher callback, so the
     * latest caller receives the answer; it may be null, and every use checks for that.
     */
    private PermissionResultListener mListener;

    /**
     * Registered in a field initializer because the Activity Result API requires launchers to be
     * registered before the activity is started. The result logs an opt-in or opt-out Firebase
     * event before the listener is notified.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        AnalyticsCollector.sendFirebaseEvent(isGranted ? "notification_user_opt_in" : "notification_user_opt_out", new Bundle());
        if (mListener != null) {
            mListener.onPermissionResult(isGranted);
        }
    });

    /**
     * A "link" type or an empty asset_id opens the "url" extra in the web view; anything else goes
     * through OpenAssetUtils with "push_notification" as the source. For example, asset_type
     * "article" with asset_id "abc" opens the article, while asset_type "article" with no asset_id
     * falls back to the URL, which reads as "" when the extra is missing.
     */
    public void openAssetFromNotification(Bundle extras) {

        // AppsFlyer records the open before routing, whichever branch is taken.
        AnalyticsCollector.sendAppsFlyerEvent(this, "af_opened_from_push_notification", new HashMap<>());

        String assetType = extras.getString("asset_type", "");
        String assetID = extras.getString("asset_id", "");
        if (assetType.equals("link") || (assetID == null || assetID.isEmpty())) {
            String url = extras.getString("url", "");
            ExternalWebViewActivity.create(BaseActivity.this, url);
        } else {
            OpenAssetUtils.openAsset(BaseActivity.this, assetID, assetType, "push_notification");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // The light status bar flag makes the system draw dark status bar icons, for themes whose
        // status bar background is light.
        if (CustomizationConfig.INSTANCE.showDarkStatusBar()) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Asks the UserViewModel, scoped to this activity, to re-verify the account; logged-out users
     * skip this entirely.
     */
    public void verifyUser() {
        if (UserProfile.isLoggedIn()) {
            UserViewModel model = new ViewModelProvider(this).get(UserViewModel.class);
            model.verifyUser();
        }
    }

    /**
     * The intent is captured as final so the Open button can pass all of its extras, not just the
     * three strings shown, to openAssetFromNotification.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String body = intent.getStringExtra("message_body");
            String assetID = intent.getStringExtra("asset_id");
            String title = intent.getStringExtra("topicName");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.this);
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(body);
            dialogBuilder.setPositiveButton(R.string.open, (dialog, which) -> {
                dialog.dismiss();
                openAssetFromNotification(intent.getExtras());
            });
            dialogBuilder.setNegativeButton(R.string.dismiss, (dialog, which) -> dialog.dismiss());
            dialogBuilder.show();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits the alerts to the time the activity
        // is in the foreground and keeps the two calls balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("myFunction"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    InterstitialAd mInterstitialAd;

    /**
     * Loads a full-screen ad and shows it as soon as it arrives; nothing happens when adUnitId is
     * null or the user has the ads-free experience.
     */
    public void showInterstitalAd(String adUnitId) {

        if (adUnitId != null && !UserProfile.INSTANCE.isAdsFreeExperience()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The counter check below runs only when an ad actually loads. With an
                            // interval of 5, a count of 10 gives 10 % 5 == 0 and resets the count
                            // to 0, while 7 leaves it alone. An interval of 0 or less skips the
                            // check, which avoids dividing by zero.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.show(BaseActivity.this);
                            // Reset the article view counter once the interval has been reached
                            if (AppConfig.INSTANCE.getInterstitialAdInterval() > 0 && Prefs.getArticleViewCount() % AppConfig.INSTANCE.getInterstitialAdInterval() == 0)
                                Prefs.setArticleViewCount(0);

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i("TAGad", loadAdError.getMessage());
                            // Clearing the reference on failure leaves no stale ad from an earlier
                            // load.
                            mInterstitialAd = null;
                        }
                    });
        }

    }


    /**
     * Any exception while showing is printed and swallowed, so callers carry on without a dialog.
     */
    public void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("loading....");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Wrapped in try so an analytics failure never interrupts the platform's interaction
        // callback.
        try {
            if (CustomizationConfig.INSTANCE.enableChartBeatAnalytics())
                Tracker.userInteracted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reports an outcome to the listener on every path: true below Android 13 or when permission
     * is already granted, false at once when the user denied it before, or the system dialog's
     * answer later through the launcher.
     */
    public void checkNotificationPermission(PermissionResultListener listener) {
        mListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // After a recorded denial, the system prompt isn't shown again; instead a dialog
                // offers to open this app's notification settings page.
                if (Prefs.isNotificationPermissionDenied()) {
                    if (mListener != null) {
                        mListener.onPermissionResult(false);
                    }
                    new DialogSimpleMessage.Builder()
                            .setTitle(getString(R.string.notification_permission_was_denied))
                            .setMessage(getString(R.string.notification_settings_enable_message))
                            .setYesMessage(getString(R.string.ok))
                            .setYesListener(() -> {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                startActivity(intent);
                            })
                            .setNoMessage(getString(R.string.cancel))
                            .show(getSupportFragmentManager());
                } else {
                    // Marks the prompt as shown before launching it; the listener is called from
                    // the launcher callback, not here.
                    Prefs.setNotificationPermissionShown();
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                if (mListener != null) {
                    mListener.onPermissionResult(true);
                }
            }
        } else {
            if (mListener != null) {
                mListener.onPermissionResult(true);
            }
        }
    }

    public interface PermissionResultListener {
        void onPermissionResult(boolean isGranted);
    }

    /**
     * Public so screens can request a permission through it; only a grant shows the audio
     * notification, and a refusal does nothing.
     */
    public ActivityResultLauncher<String> audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) AudioNotification.showNotification(this);
    });
}
