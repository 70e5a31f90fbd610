// Stand-in for Firebase Analytics (not served here): keeps the events it is given in memory, for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    /** Every logEvent call, in order: event name and its parameters. */
    public final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    /** The last value given to setUserId. */
    public volatile String userId;

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    /**
     * Events are kept exactly as given, while the SDK drops events whose names break its rules on
     * length, characters or reserved prefixes; the Bundle is held by reference, so later changes
     * to it show here.
     */
    public void logEvent(String name, Bundle params) { loggedEvents.add(Pair.create(name, params)); }

    public void setUserId(String id) { userId = id; }

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
        public static final String REMOVE_FROM_CART = "remove_from_cart";
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SIGN_UP = "sign_up";
        public static final String VIEW_ITEM_LIST = "view_item_list";
    }

    public static class Param {
        public static final String AFFILIATION = "affiliation";
        public static final String CURRENCY = "currency";
        public static final String INDEX = "index";
        public static final String ITEMS = "items";
        public static final String ITEM_BRAND = "item_brand";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_LIST_ID = "item_list_id";
        public static final String ITEM_LIST_NAME = "item_list_name";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_VARIANT = "item_variant";
        public static final String LOCATION = "location";
        public static final String METHOD = "method";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";
        public static final String SCREEN_NAME = "screen_name";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }
}
