// Stand-in for Customer.io's CustomerIOFirebaseMessagingService: no message here is Customer.io's.
package io.customer.messagingpush;

import android.content.Context;
import com.google.firebase.messaging.RemoteMessage;

public class CustomerIOFirebaseMessagingService {
    public static boolean onMessageReceived(Context context, RemoteMessage message) { return false; }

    public static void onNewToken(Context context, String token) {}
}
