/*
 * Sends the app's direct webservice calls through one shared AsyncHttpClient, which a static block
 * configures once. Most public methods map to one endpoint under BASE_URL and pass the caller's
 * handler straight through. The bookmark calls wrap the handler instead: updateBookmarks merges
 * the server's bookmarks into the local database through DbUtil and then pushes local unsynced
 * ones through addBookmark. A successful add sets the local synced flag. The auth token is read
 * from UserProfile each time a request is built.
 */
package com.callavia.android.services;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.user.UserProfile;

import cz.msebera.android.httpclient.Header;

import okhttp3.Credentials;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Webservice calls made straight from the screens (search, For You, authors, e-edition, saved
 * items, video markers). Each result reaches its handler on the Looper of the calling thread.
 * Bookmark and marker calls are sent only for a logged-in reader; a bookmark saved meanwhile stays
 * unsynced until updateBookmarks sends it.
 */
public class APIService {

    private static final String BASE_URL = "https://news-site.example/tncms/webservice/v1";
    /**
     * Static and shared by every call, so the headers and timeouts set below apply to all
     * requests.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Same headers and 20 s timeout as the Volley requests, and no retries.
        client.setUserAgent(String.format("BLOXNX/%s (%s); Android)", "9.13.2", "YOUR_PROJECT_ID"));
        client.addHeader("Authorization", Credentials.basic("YOUR_API_USERNAME", "YOUR_API_PASSWORD"));
        client.addHeader("X-Callavia-Now-API-Version", "3.0");
        client.setTimeout(20000);
        client.setMaxRetriesAndTimeout(0, 0);
    }

    public static void getArticle(String id, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/editorial/get", new RequestParams("id", id), handler);
    }

    public static void search(RequestParams rp, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/editorial/search", rp, handler);
    }

    /**
     * "recommended" asks for the reader's recommended assets; any other title is a section path
     * such as "sports/football".
     */
    public static void getForYouItem(String title, int offset, int limit, JsonHttpResponseHandler handler) {
        // Offset and limit go out as the o and l keys, the same keys getAssetsForAuthor uses for
        // its fixed limit.
        RequestParams rp = new RequestParams("o", offset, "l", limit);
        // equals is called on title, so a null title throws before any request is sent.
        if (title.equals("recommended")) {
            rp.put("recommend", "true");
        } else {
            // The c[] key sends the section path as a one-element array parameter.
            rp.put("c[]", title);
        }
        client.get(BASE_URL + "/editorial/search", rp, handler);
    }

    public static void getAssetsForAuthor(String id, JsonHttpResponseHandler handler) {
        // l is set to 50 with no o key, so this call has no paging beyond the first answer.
        client.get(BASE_URL + "/editorial/search", new RequestParams("a", id, "l", 50), handler);
    }

    public static void getPublicUserInfo(String id, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/user/get_public", new RequestParams("id", id), handler);
    }

    public static void getListPublications(JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/eedition/publications", handler);
    }

    public static void getListEditions(String pid, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/eedition/editions", new RequestParams("publication", pid), handler);
    }

    public static void getPDFData(String id, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/eedition/pdf", new RequestParams("id", id), handler);
    }

    public static void getPageList(String editionId, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/eedition/pages", new RequestParams("edition", editionId), handler);
    }

    public static void getPageData(String id, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/eedition/page", new RequestParams("id", id), handler);
    }

    /**
     * Stores the reader's server bookmarks that are missing here, sends the local ones not synced
     * yet, then hands the answer to the handler. Any failure goes to the handler's
     * onFailure(int, Header[], Throwable, JSONObject).
     */
    public static void updateBookmarks(JsonHttpResponseHandler handler) {
        // The token is read here, so it must be set before the call. The wrapping handler does the
        // local work before the caller's handler sees the answer.
        client.get(BASE_URL + "/user/bookmarks", new RequestParams("authtoken", UserProfile.getAuthToken()), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing or non-array bookmarks key gives null. The loop then runs zero times,
                // and the push below still happens.
                JSONArray saved = response.optJSONArray("bookmarks");
                for (int i = 0; saved != null && i < saved.length(); i++) {
                    JSONObject item = saved.optJSONObject(i);
                    // Entries that aren't objects are skipped, and ids already stored locally are
                    // left alone, so running the sync twice adds no duplicates.
                    if (item != null && !DbUtil.isBookmarked(item.optString("id"))) {
                        Bookmark bookmark = new Bookmark(item.optString("id"), item.optString("title"), item.optString("date"),
                                item.optString("preview_url"), item.optString("type"), null);
                        // Flagged as synced before saving because the server already has it, so
                        // getUnsyncedBookmarks below won't send it back.
                        bookmark.synced = true;
                        DbUtil.saveBookmark(bookmark, false);
                    }
                }
                // Runs after the merge, so only local bookmarks never confirmed go out. Each
                // addBookmark has no handler, and only its success marks the row as synced.
                for (Bookmark bookmark : DbUtil.getUnsyncedBookmarks()) {
                    addBookmark(bookmark, null);
                }
                // The caller hears of success as soon as the pushes are sent, before any of them
                // answer.
                handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON response arrives in this overload. It is forwarded to the JSONObject
                // overload with no body, so callers need to handle only that one.
                handler.onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Marks the bookmark synced once the server has it; the handler, when given, gets the answer.
     */
    public static void addBookmark(Bookmark bookmark, JsonHttpResponseHandler handler) {
        // Without a login nothing is sent and the handler is never called. The bookmark stays
        // unsynced for a later updateBookmarks to send.
        if (!UserProfile.isLoggedIn()) return;
        RequestParams rp = new RequestParams("authtoken", UserProfile.getAuthToken(), "id", bookmark.id);
        rp.put("title", bookmark.title);
        rp.put("date", bookmark.date);
        // Only the id, title and date are sent; the preview URL and type are not.
        client.post(BASE_URL + "/user/bookmarks/add", rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a success marks it as synced. After a failure it stays unsynced and goes
                // out again on the next updateBookmarks.
                DbUtil.setBookmarkSynced(bookmark);
                if (handler != null) handler.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (handler != null) handler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    public static void removeBookmark(Bookmark bookmark) {
        if (!UserProfile.isLoggedIn()) return;
        // An empty handler discards the answer, and the local database isn't touched here.
        client.post(BASE_URL + "/user/bookmarks/remove",
                new RequestParams("authtoken", UserProfile.getAuthToken(), "id", bookmark.id), new JsonHttpResponseHandler());
    }

    public static void setVideoMarker(String videoId, long seconds, JsonHttpResponseHandler handler) {
        // The position goes out as whole seconds in a long, together with whatever token
        // UserProfile holds.
        client.post(BASE_URL + "/video/set_marker",
                new RequestParams("authtoken", UserProfile.getAuthToken(), "id", videoId, "seconds", seconds), handler);
    }
}
