/*
 * Gathers unrelated helpers used across the app: date and color formatting, share flows that log
 * analytics before opening the system share sheet, banner ad setup, HTML embed width rewriting,
 * hashing and encoding, device and screen lookups, and ad-URL macro expansion. Most methods are
 * static and keep no state of their own; a few are instance methods reached through the lazily
 * created singleton. State is shared through Prefs, which holds the generated device ID and the
 * advertising ID that getUrlWithKey later reads into its macros. getAdvertisingID stores its value
 * asynchronously, so a URL built before that background lookup finishes reads whatever Prefs held
 * before it.
 */
package com.callavia.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.AppController;
import com.callavia.android.R;
import com.callavia.android.articledetail.model.Article;
import com.callavia.android.base.BaseActivity;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.PromptConfig;
import com.callavia.android.db.Prefs;
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.feed.model.Card;
import com.callavia.android.mainactivity.model.SearchItem;
import com.callavia.android.services.APIService;
import com.callavia.android.user.UserProfile;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Instance methods and static methods are mixed here; the instance methods hold no per-object
 * state, so the single instance only gives callers a shared handle to reach them.
 */
public class Utility {
    /**
     * Set on the first getInstance call and reused after that.
     */
    private static Utility INSTANCE = null;

    private Utility() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Utility getInstance(){
        if(INSTANCE == null){
            INSTANCE = new Utility();
        }
        return INSTANCE;
    }

    /**
     * Uppercases the label before matching, so "breaking" and "Breaking" hit the same case. "HOT",
     * "WEATHER ALERT" and "ALERT" share one color, and any other label, including an empty one,
     * falls to the default. A null label throws on toUpperCase.
     */
    public int getFlagColor(String flags) {
        int color = 0;
        switch (flags.toUpperCase()) {
            case "BREAKING":
                color = Color.parseColor("#C9302C");
                break;

            case "HOT":
                color = Color.parseColor("#ff4800");
                break;

            case "WEATHER ALERT":
                color =  Color.parseColor("#ff4800");
                break;

            case "ALERT":
                color =  Color.parseColor("#ff4800");
                break;

            default :
                color = Color.parseColor("#333333");
                break;
        }

        return color;
    }

    /**
     * Parses a timestamp with date, time and zone offset, then reformats it as month/day/year with
     * a 12-hour clock and AM/PM marker in the device's default zone and locale. On a parse failure
     * the input string is returned unchanged rather than an empty value.
     */
    public String convertDate(String date) {
        String convertedDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy h:mm a");
        try {
            convertedDate = dateFormat.format(simpleDateFormat.parse(date));
        } catch (Exception e) {
            convertedDate = date;
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Same parsing as convertDate, but both formats are pinned to the US locale, so the
     * abbreviated month name is English whatever the device language. The output is month
     * abbreviation, two-digit day and four-digit year; a failure again returns the input
     * unchanged.
     */
    public String convertDate2(String date) {
        String convertedDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy",Locale.US);
        try {
            convertedDate = dateFormat.format(simpleDateFormat.parse(date));
        } catch (Exception e) {
            convertedDate = date;
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Adds a standard banner ad to the R.id.adView container inside rootView; the R.id.include_ad
     * wrapper is made visible in onAdLoaded, and tapping the close icon hides it again. rootView
     * must contain all three ids, or findViewById returns null and the calls that follow throw.
     * Users with the ads-free flag return at once and no views are touched.
     */
    public void implementBottomBannerAds(Context context, final View rootView, String adsId) {
        if(UserProfile.INSTANCE.isAdsFreeExperience())
            return;//No ads for users with an ads-free experience
        RelativeLayout bottomLayout = rootView.findViewById(R.id.adView);
        View ad_layout = rootView.findViewById(R.id.include_ad);
        ImageView closeImageView = rootView.findViewById(R.id.image_close_ads);
        closeImageView.setOnClickListener(view -> ad_layout.setVisibility(View.GONE));

        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adsId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        bottomLayout.addView(adView);
        // The wrapper's background comes from the customization config and is set before any ad
        // has loaded.
        ad_layout.setBackgroundColor(CustomizationConfig.INSTANCE.getStickyAdBgColor());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            // The wrapper is shown only here, so a failed load leaves it at whatever visibility
            // the layout gave it.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    /**
     * Reads the weather icon font from the app's assets folder on each call; no result is cached
     * here.
     */
    public Typeface getWeatherIconTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/weather.ttf");
    }

    /**
     * Each shareArticle overload follows the same order: log a share event with content type and
     * ID, build a plain-text share intent with the title as subject and the URL as body, send a
     * second analytics event with URL, ID and title, open the system chooser, then report the
     * share to PromptConfig. This overload reads the values from a feed card and has no null
     * guard.
     */
    public void shareArticle(Card card, Context context) {

        Bundle params = new Bundle();
        params.putString("content_type", card.getType());
        params.putString("item_id", card.getUuid());

        AnalyticsCollector.sendFirebaseEvent("share", params);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, card.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, card.getUrl());
        shareIntent.setType("text/plain");

        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_description", card.getUrl());
        afParams.put("asset_uuid", card.getUuid());
        afParams.put("asset_title", card.getTitle());

        AnalyticsCollector.sendAppsFlyerEvent(context,"af_share",afParams);

        // Passing null as the chooser title leaves the system's default heading in place.
        context.startActivity(Intent.createChooser(shareIntent, null));
        // startActivity returns at once, so the share is reported even if the user later dismisses
        // the sheet.
        PromptConfig.INSTANCE.actionTriggered(PromptConfig.ACTION_ASSET_SHARED, context);
    }

    /**
     * A null article returns before any analytics event is sent or the chooser is opened.
     */
    public void shareArticle(Article article, Context context) {
        if(article == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("content_type", article.getType());
        params.putString("item_id", article.getId());

        AnalyticsCollector.sendFirebaseEvent("share", params);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, article.getUrl());
        shareIntent.setType("text/plain");

        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_description", article.getUrl());
        afParams.put("asset_uuid", article.getId());
        afParams.put("asset_title", article.getTitle());

        AnalyticsCollector.sendAppsFlyerEvent(context,"af_share",afParams);

        context.startActivity(Intent.createChooser(shareIntent, null));
        PromptConfig.INSTANCE.actionTriggered(PromptConfig.ACTION_ASSET_SHARED, context);
    }

    /**
     * A search item carries no share URL, so this overload first fetches the article by ID and
     * shares the "url" field of the response. context must be a BaseActivity because of the
     * progress-dialog casts; the dialog is shown before the request and hidden on success and in
     * both failure callbacks.
     */
    public void shareArticle(SearchItem item, final Context context) {
        ((BaseActivity) context).showProgressDialog();
        APIService.getArticle(item.id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ((BaseActivity) context).hideProgressDialog();
                Log.d("TAG", "onSuccess: " + response);
                try {
                    // getString throws JSONException when "url" is absent; the catch below then
                    // skips both analytics events and the chooser, so nothing is shared and the
                    // user sees no message.
                    String url = response.getString("url");

                    Bundle params = new Bundle();
                    params.putString("content_type", item.type);
                    params.putString("item_id", item.id);

                    AnalyticsCollector.sendFirebaseEvent("share", params);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    shareIntent.setType("text/plain");

                    Map<String, Object> afParams = new HashMap<>();
                    afParams.put("af_description", url);
                    afParams.put("asset_uuid", item.id);
                    afParams.put("asset_title", item.title);

                    AnalyticsCollector.sendAppsFlyerEvent(context,"af_share",afParams);

                    Intent chooser = Intent.createChooser(shareIntent, null);

                    context.startActivity(chooser);
                    PromptConfig.INSTANCE.actionTriggered(PromptConfig.ACTION_ASSET_SHARED, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                ((BaseActivity) context).hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                ((BaseActivity) context).hideProgressDialog();
            }
        });
    }

    /**
     * Same fetch-then-share flow as the SearchItem overload, keyed by the bookmark's ID and using
     * the bookmark's stored content type and title for the events and the subject.
     */
    public void shareArticle(Bookmark bookmark, final Context context) {
        ((BaseActivity) context).showProgressDialog();
        APIService.getArticle(bookmark.id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ((BaseActivity) context).hideProgressDialog();
                Log.d("TAG", "onSuccess: " + response);
                try {
                    String url = response.getString("url");

                    Bundle params = new Bundle();
                    params.putString("content_type", bookmark.contentType);
                    params.putString("item_id", bookmark.id);

                    AnalyticsCollector.sendFirebaseEvent("share", params);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, bookmark.title);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    shareIntent.setType("text/plain");

                    Map<String, Object> afParams = new HashMap<>();
                    afParams.put("af_description", url);
                    afParams.put("asset_uuid", bookmark.id);
                    afParams.put("asset_title", bookmark.title);

                    AnalyticsCollector.sendAppsFlyerEvent(context,"af_share",afParams);

                    Intent chooser = Intent.createChooser(shareIntent, null);

                    context.startActivity(chooser);
                    PromptConfig.INSTANCE.actionTriggered(PromptConfig.ACTION_ASSET_SHARED, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                ((BaseActivity) context).hideProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                ((BaseActivity) context).hideProgressDialog();
            }
        });
    }

    /**
     * History entries store their own URL, so unlike bookmarks and search items this overload
     * shares at once without a network call.
     */
    public void shareArticle(ArticleHistory article, Context context) {

        Bundle params = new Bundle();
        params.putString("content_type", article.assetType);
        params.putString("item_id", article.id);

        AnalyticsCollector.sendFirebaseEvent("share", params);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, article.url);
        shareIntent.setType("text/plain");

        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_description", article.url);
        afParams.put("asset_uuid", article.id);
        afParams.put("asset_title", article.title);

        AnalyticsCollector.sendAppsFlyerEvent(context,"af_share",afParams);

        context.startActivity(Intent.createChooser(shareIntent, null));
        PromptConfig.INSTANCE.actionTriggered(PromptConfig.ACTION_ASSET_SHARED, context);
    }

    /**
     * Formats a duration as minutes and zero-padded seconds; minutes are never folded into hours.
     * For 125000 ms, second = 125 % 60 = 5 and minute = 125 / 60 = 2, giving "2:05"; 3725000 ms
     * gives "62:05". Sub-second remainders are truncated.
     */
    public static String formatMillis(Long millis) {
        long second = (millis / 1000) % 60;
        long minute = (millis / 1000) / 60;
        return String.format(Locale.getDefault(), "%d:%02d", minute, second);
    }

    /**
     * True when any part of the view is visible, not only when all of it is shown.
     * getLocalVisibleRect overwrites the rectangle that getHitRect filled, so only its boolean
     * result matters here.
     */
    public static boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        view.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Accepts only "#" followed by exactly three or six hex digits in either case; "#abc" and
     * "#A1B2C3" pass, while "#abcd", an eight-digit value with alpha, and a value without "#"
     * fail.
     */
    public static boolean isValidHexColorCode(String hexColor) {
        if(hexColor == null) {
            return false;
        }
        if(hexColor.isEmpty()) {
            return false;
        }
        String regex = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(hexColor).matches();
    }

    /**
     * Expands three-digit shorthand by doubling each digit, so "#abc" becomes "#aabbcc", a form
     * Color.parseColor accepts. The pattern has no anchors and would also rewrite the first three
     * digits of a longer code; parseColor calls it only for four-character input.
     */
    public static String convertColorString(String colorHexa) {
        return colorHexa.replaceAll("#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])", "#$1$1$2$2$3$3");
    }

    /**
     * Invalid input such as null, "" or "red" yields Color.WHITE rather than an exception. A valid
     * length of 4 means "#" plus three digits, which is expanded before parsing.
     */
    public static int parseColor(String colorHexa){
        if (isValidHexColorCode(colorHexa)) {
            if(colorHexa.length() == 4){
                return Color.parseColor(convertColorString(colorHexa));
            } else {
                return Color.parseColor(colorHexa);
            }
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Only the large and xlarge screen-size buckets count as tablets; small and normal return
     * false.
     */
    public static boolean isTablet(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Converts density-independent pixels to pixels for the current display; the cast truncates,
     * so 10.5 dp at density 2.0 gives 21 and 10.3 dp gives 20.
     */
    public static int dpToPx(float dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds a new map on each call holding the single API version header, so a caller that adds
     * entries does not affect other callers.
     */
    public HashMap<String, String> getHeaderUrl() {
        HashMap<String, String> header = new HashMap<>();
        header.put("X-Callavia-Now-API-Version", "3.0");
        return header;
    }

    /**
     * Case-insensitive substring test against the fixed base URL, so a URL that contains it
     * anywhere, even inside a query parameter, counts as a match. A null url throws.
     */
    public static boolean isBaseUrlDomain(String url) {
        return url.toLowerCase().contains("https://news.example/".toLowerCase());
    }

    /**
     * Turns a year-month-day string into abbreviated month, day and year in the default locale.
     * Unlike convertDate, a parse failure returns "" rather than the input.
     */
    public static String formateDateFromString(String dateString){
        String reformattedStr = "";
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat toFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        try {
            reformattedStr = toFormat.format(fromFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return reformattedStr;
    }

    public static String getDomainName() {
        try {
            String domain = new URI("https://news.example/").getHost();
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the base URL without its scheme and drops its last character, the trailing slash,
     * leaving the host.
     */
    public static String getDomain() {
        return getBaseUrlWithoutPrefix().substring(0, getBaseUrlWithoutPrefix().length() -1);
    }

    /**
     * Compares only the two-digit month and the year, so two dates in the same calendar month and
     * year match whatever their day or time, and the same month in different years does not. Both
     * dates are formatted in the default time zone, so instants near a month boundary are judged
     * in that zone.
     */
    public static boolean isSameMonth(Date date, Date otherDate ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMyyyy", Locale.getDefault());
        return dateFormat.format(date).equals(dateFormat.format(otherDate)) ? true : false;
    }

    /**
     * Loads the stored auth assertion URL in an off-screen WebView with DOM storage enabled;
     * nothing is displayed, and the view is destroyed in the first onPageFinished callback.
     */
    public static void loadAssertionUrlInBackground(Context context) {
        WebView mWebView = new WebView(context);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        mWebView.loadUrl(Prefs.getAuthAssertionUrl());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView.destroy();
            }
        });
    }

    /**
     * Takes the extension from the URL and asks the MIME map for its type; ".jpg" maps to
     * "image/jpeg" and passes, while an unknown or missing extension yields null and returns
     * false.
     */
    public static boolean isResourceImage(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return mimeType != null && mimeType.contains("image");
    }

    /**
     * Sends the playback position to the server only for logged-in users; milliseconds are
     * truncated to whole seconds, so 90900 ms is sent as 90. The handler only calls the default
     * callbacks, so neither success nor failure is acted on.
     */
    public static void trackVideoPlayingAPI(String videoId, long currentPlayerPositionMs){
        if (UserProfile.isLoggedIn()) {
            APIService.setVideoMarker(videoId, TimeUnit.MILLISECONDS.toSeconds(currentPlayerPositionMs), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    public static String getBaseUrlWithoutPrefix() {
        return "https://news.example/".substring(8);
    }

    /**
     * Null or empty input returns false before the platform email pattern runs.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * The URL constructor rejects an unknown or missing protocol, and toURI also rejects
     * characters a URI does not allow, such as a raw space; either failure gives false.
     */
    public static boolean isValidURL(String url) {
        try {
            URL u = new URL(url);
            u.toURI();
            return true;
        } catch (MalformedURLException e) {
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Integer division truncates, so 1999 ms gives 1.
     */
    public static long convertMillisToSec(long millis){
        return millis / 1000L;
    }

    /**
     * Maps ISO 8601 period codes for one week, one month, three months, six months and one year to
     * localized labels; any other code, such as "P2W", is returned as given. A null period throws
     * on equals.
     */
    public static String getSubscriptionLength(Context context, String period) {
        if (period.equals("P1M")) {
            return context.getString(R.string.month);
        } else if (period.equals("P3M")) {
            return context.getString(R.string.months_3);
        } else if (period.equals("P6M")) {
            return context.getString(R.string.months_6);
        } else if (period.equals("P1W")) {
            return context.getString(R.string.week);
        } else if (period.equals("P1Y")) {
            return context.getString(R.string.year);
        } else {
            return period;
        }
    }

    /**
     * Builds "<billing text>. <renewal text>", where the renewal date is today plus the plan
     * period, formatted MM/dd/yyyy; for "P3M" the calendar moves three months forward. Any other
     * period adds no billing text and leaves the date at today, so the result starts with ". ". A
     * null period throws in the switch.
     */
    public static String getSubscriptionDescription(Context context, String period) {
        StringBuilder builder = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        switch (period) {
            case "P1W":
                builder.append(context.getString(R.string.billed_weekly));
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case "P1M":
                builder.append(context.getString(R.string.billed_monthly));
                cal.add(Calendar.MONTH, 1);
                break;
            case "P3M":
                builder.append(context.getString(R.string.billed_quarterly));
                cal.add(Calendar.MONTH, 3);
                break;
            case "P6M":
                builder.append(context.getString(R.string.billed_semiannually));
                cal.add(Calendar.MONTH, 6);
                break;
            case "P1Y":
                builder.append(context.getString(R.string.billed_yearly));
                cal.add(Calendar.YEAR, 1);
                break;
        }
        String formatDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(cal.getTime());
        // The renews_on string needs a format specifier to receive the date; String.format here
        // uses the default locale.
        builder.append(". ").append(String.format(context.getString(R.string.renews_on), formatDate));
        return builder.toString();
    }

    /**
     * Null becomes "" and each line feed becomes one space; carriage returns are kept, so "a\r\nb"
     * gives "a\r b".
     */
    public static String removeNewLineFromString(String dataStr){
        if(dataStr == null){
            return "";
        }
        return dataStr.replaceAll("\n", " ");
    }

    /**
     * The version is a constant string, not read from the installed package.
     */
    public static String getAppVersion() {
        return "9.13.2";
    }

    /**
     * Reads the second slot of getLocationOnScreen, so the value is the view's top edge in
     * absolute screen coordinates, not relative to its parent.
     */
    public static int getRelativeTop(View child) {
        int[] topLocalLocation = new int[2];
        child.getLocationOnScreen(topLocalLocation);
        return topLocalLocation[1];
    }

    /**
     * Replaces the icon's image with the loading drawable and starts the clockwise rotation
     * animation loaded from resources.
     */
    public static void setProgressAnimation(Context context, ImageView progressIcon){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
        animation.setRepeatMode(Animation.INFINITE);
        progressIcon.setImageResource(R.drawable.ic_circle_loading_icon);
        progressIcon.startAnimation(animation);
    }

    /**
     * Rewrites only the first width attribute value to 100%. indexOf plus 7 points just past the
     * opening quote, and the next quote after it is the closing one, so '<iframe width="560"
     * height="315">' becomes '<iframe width="100%" height="315">'. Input without a width attribute
     * is returned unchanged.
     */
    public static String applyHtmlFullWidth(String htmlCode) {
        return htmlCode.contains("width=\"")
                ? htmlCode.substring(0, htmlCode.indexOf("width=\"") + 7)
                + "100%"
                + htmlCode.substring(htmlCode.indexOf("\"", htmlCode.indexOf("width=\"")  + 7))
                : htmlCode;
    }

    /**
     * Removes the first width and the first height attribute entirely, each from its name through
     * its closing quote, which the + 1 skips. '<iframe width="560" height="315" src="v">' becomes
     * '<iframe   src="v">', keeping the spaces that surrounded them.
     */
    public static String applyHtmlFullWidthAndHeight(String htmlCode) {
        if(htmlCode.contains("width=\"")){
            htmlCode =  htmlCode.substring(0, htmlCode.indexOf("width=\""))
                    + htmlCode.substring(htmlCode.indexOf("\"", htmlCode.indexOf("width=\"") + 7) + 1);
        }

        return htmlCode.contains("height=\"")
                ? htmlCode.substring(0, htmlCode.indexOf("height=\""))
                + htmlCode.substring(htmlCode.indexOf("\"", htmlCode.indexOf("height=\"") + 8) + 1)
                : htmlCode;
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-256 and returns 64
     * lowercase hex characters. Each byte is masked to 0-255 and padded, so 0x0A becomes "0a"
     * rather than "a". Returns "" if the algorithm is unavailable.
     */
    public static String sha256Hash(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes());
            StringBuilder hexString = new StringBuilder(hash.length);

            for (byte aHash : hash) {
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(NoSuchAlgorithmException ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Uppercases only the first character and keeps the rest as given, so "hELLO" becomes "HELLO".
     * An empty string makes substring(0, 1) throw.
     */
    public static String capitalizeFirstLetter(String original) {
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    /**
     * Form-encodes with UTF-8, turning spaces into "+" and reserved characters into %XX escapes,
     * so "a b&c" becomes "a+b%26c". Returns null if the charset is reported unsupported.
     */
    public static String getEncode(String content) {
        String result = null;
        try{
            result = URLEncoder.encode( content, "utf-8" );
        }catch ( UnsupportedEncodingException ex ){
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Uppercase form of the stored pseudo ID, as inserted for the {DEVICE_ID} macro.
     */
    private static String getDeviceID(){
        return getUniquePseudoID().toUpperCase();
    }
    /**
     * Generates a random UUID when Prefs holds an empty ID and stores it; later calls return the
     * stored value while it is non-empty.
     */
    private static String getUniquePseudoID() {
        if(!Prefs.getDeviceID().isEmpty())
            return Prefs.getDeviceID();
        String deviceID = UUID.randomUUID().toString();
        Prefs.setDeviceID(deviceID);
        return deviceID;
    }

    /**
     * Reads the JVM's http.agent system property, which is null when the property is unset.
     */
    public static String getUserAgent() {
        return  System.getProperty("http.agent");
    }
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Looks up the advertising ID on a new background thread, since that lookup blocks, and posts
     * the result to the main thread to store it in Prefs. The stored value is null when Play
     * services are missing, the lookup fails, or the user has limited ad tracking. Callers get no
     * return value and must read Prefs after the post has run.
     */
    public static void getAdvertisingID() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //Background work
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppController.getInstance());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String adId = null;
            try {
                // When the lookup threw, adInfo is still null and this call throws
                // NullPointerException, which the catch turns into a null ID.
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    adId = adInfo.getId();
                }
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
            final String finalAdId = adId;
            handler.post(() -> {
                Prefs.setAdvertisingID(finalAdId);
            });
        });
    }


    /**
     * Formats the int address from the current Wi-Fi connection info as dotted decimal, so the
     * value reflects the Wi-Fi interface only.
     */
    public static String getLocalIpAddress() {
        WifiManager wm = (WifiManager) AppController.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Returns the default display's width in dp, not pixels: 1080 px at density 2.625 gives 411
     * after truncation. Returns 0 if the window manager cannot be obtained.
     */
    public static int deviceWidth(){

        WindowManager wm = null;
        try {
            wm = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(wm  != null){
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            return (int) (displayMetrics.widthPixels / displayMetrics.density);
        }
        return 0;
    }

    /**
     * Same as deviceWidth for height: 1920 px at density 3.0 gives 640 dp, and 0 if no window
     * manager is found.
     */
    public static int deviceHeight(){
        WindowManager wm = null;
        try {
            wm=(WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(wm  != null){
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            return (int) (displayMetrics.heightPixels / displayMetrics.density);
        }

        return 0;
    }


    /**
     * Appends the query pairs from Adurlparam whose names do not already appear in Url, then
     * replaces the {MACRO} placeholders with device, content and app values. With Url "ad" and
     * Adurlparam "w={WIDTH}&h={height}", the pairs join to "w={WIDTH}&h={height}", Url has no "?"
     * so "ad?" is put in front, and for a device width of 411 and a height of 250 the result is
     * "ad?w=411&h=250".
     */
    public static String getUrlWithKey(String Url,String Adurlparam, Card card, int height) {
        String substr = "";
        String lastOpr = "";
        if(Adurlparam != null && !Adurlparam.equalsIgnoreCase("")) {
            String[]  mParams = Adurlparam.split("&");
            // The table has one row per pair. The outer loop only repeats the same fill, so the
            // rows it writes are the same on every pass.
            String[][] tData = new String[mParams.length][2];
            for (int i = 0; i < tData.length; i++) {
                for (int j = 0; j < mParams.length; j++) {
                    // A pair without "=" gives a one-element array and is kept as a bare name.
                    // The check is a substring test, so a name like "id" is skipped whenever Url
                    // contains "id" anywhere, including inside another word.
                    String[]  array = mParams[j].split("=");
                    String value = array.length > 1 ? "=" + array[1] : "";
                    if(!Url.contains(array[0])){
                        if(j==0){
                            tData[j][0] = array[0];
                            tData[j][1] = value;
                        }else {
                            tData[j][0] = "&" + array[0];
                            tData[j][1] = value;
                        }
                    }
                }
            }

            // Each row is rendered by Arrays.toString, such as "[&h, ={height}]"; skipped rows
            // render as "[null, null]".
            String line = System.lineSeparator();
            StringBuilder sb = new StringBuilder();
            for (String[] tDatum : tData) {
                String str = Arrays.toString(tDatum);
                sb.append(str)
                        .append(line);
            }
            substr = sb.toString();
        }

        // Strips brackets, commas and all whitespace, including the line separators, then the
        // literal "null" text left by skipped rows. Any comma, space or "null" text inside a
        // parameter name or value is removed too.
        substr = substr.replaceAll("[\\[\\]\\s\\,]", "");
        substr = substr.replaceAll("null+", "");
        Log.d("MACROSTAG", "before UrlWithKey " + substr);
        // When Url already has a query, "&" joins the new pairs; otherwise "?" starts one.
        lastOpr = Url.contains("?") ?  Url + "&" : Url + "?";
        String str = lastOpr + substr;


        // Placeholders are matched case-sensitively, so "{height}" must be lower case in the
        // template while the others are upper case. Title, app domain and app name are
        // URL-encoded; the other values are inserted as they come.
        String[][] tData = {
                {"{WIDTH}",String.valueOf(deviceWidth())},
                {"{height}",String.valueOf(height)},
                {"{CONTENT_TITLE}",Utility.getInstance().getEncode(card.getTitle())},
                {"{CONTENT_LENGTH}", String.valueOf(0)}, //this macro is left unreplaced
                {"{CONTENT_KEYWORD}",card.getKeywords()},
                {"{DEVICE_ID}", getDeviceID()},
                {"{AD_IDENTIFIER}",  Prefs.getAdvertisingID()},
                {"{PLATFORM}", AppController.getInstance().getString(R.string.platform_name)},
                {"{IFA_TYPE}", AppController.getInstance().getString(R.string.ifa_type)},
                {"{APP_BUNDLE}",  "YOUR_APP_BUNDLE_ID"},
                {"{APP_DOMAIN}",  Utility.getInstance().getEncode("https://news.example/")},
                {"{DEVICE_USER_AGENT}",  Utility.getInstance().getUserAgent()},
                {"{DEVICE_IP}",  Utility.getInstance().getLocalIpAddress()},
                {"{APP_NAME}", Utility.getInstance().getEncode(AppController.getInstance().getString(R.string.app_name))},
                {"{APP_VERSION}", Utility.getInstance().getAppVersion()},
                {"{LOGGED_IN_USER_ID}", UserProfile.getUserId()},
                {"{OS_VERSION}", Utility.getInstance().getOSVersion()},
        };

        for (int j = 0; j < tData.length; j++) {
            if(tData[j][0].equalsIgnoreCase("{CONTENT_LENGTH}")){
                continue;
            }
            // String.replace swaps every occurrence of the placeholder as literal text, not as a
            // regex.
            str = str.replace(tData[j][0], tData[j][1]);
        }

        Log.d("MACROSTAG", "after UrlWithKey " + str);
        return  str;
    }

    /**
     * Truncating division: 300 px at density 2.0 gives 150, and 301 px also gives 150.
     */
    public static int convertPixelsToDp(int px){
        float density = AppController.getInstance().getResources().getDisplayMetrics().density;
        return (int)(px / density);
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue; alpha 255 with fraction 0.5
     * gives round(127.5) = 128.
     */
    public static int adjustColorAlpha(int color, float fraction){
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        int alpha = Math.round(Color.alpha(color) * fraction);
        return Color.argb(alpha, red, green, blue);
    }
}
