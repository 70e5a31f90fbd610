// Stand-in for the Chartbeat Android SDK's Tracker (not served here): takes the calls and sends nothing.
package com.chartbeat.androidsdk;

import android.content.Context;
import java.util.Collection;

public final class Tracker {
    public static void setupTracker(String accountId, String domain, Context context) {}
    public static void trackView(Context context, String viewId, String title) {}
    public static void userLeftView(String viewId) {}
    public static void userInteracted() {}
    public static void setSections(Collection<String> sections) {}
    public static void setAuthors(Collection<String> authors) {}
    public static void setUserPaid() {}
    public static void setUserLoggedIn() {}
    public static void setUserAnonymous() {}
}
