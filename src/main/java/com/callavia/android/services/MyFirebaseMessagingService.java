/*
 * Receives push messages and token refreshes and hands each one to the Customer.io push helper.
 * New tokens also go to AppsFlyer uninstall tracking. Data payloads are re-sent as a local
 * broadcast so that screens in the running app can react to them.
 */
package com.callavia.android.services;

import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.customer.messagingpush.CustomerIOFirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 1234;
    NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        // Base handling runs first, and then Customer.io sees every message, including ones with
        // an empty data map, before the broadcast step.
        CustomerIOFirebaseMessagingService.onMessageReceived(getApplicationContext(), remoteMessage);
        try {
            // Forward the push payload to in-app listeners for deep linking.
            Log.d("RemoteMessage", remoteMessage.getData().toString());
            // An empty data map sends no broadcast. A missing key below stores a null extra, so a
            // payload holding only asset_id still broadcasts, with null title, type and url.
            if (remoteMessage.getData().size() > 0) {

                Intent intent = new Intent("myFunction");
                intent.putExtra("message_body", remoteMessage.getData().get("asset_title"));
                intent.putExtra("asset_id", remoteMessage.getData().get("asset_id"));
                intent.putExtra("asset_type", remoteMessage.getData().get("asset_type"));
                intent.putExtra("url", remoteMessage.getData().get("url"));
                // Only receivers registered with LocalBroadcastManager in this app process for the
                // action myFunction receive this intent.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        CustomerIOFirebaseMessagingService.onNewToken(getApplicationContext(), token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }
}
