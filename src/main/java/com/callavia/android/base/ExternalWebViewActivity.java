/*
 * Shows a url full screen in a WebView and builds the same WebView for the bottom sheet and the
 * web tab. create() puts the url in the intent under the "url" key, onCreate reads it back and
 * makes webView() the whole content, and the up arrow closes the activity.
 */
package com.callavia.android.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a link, an asset's web page or one of the profile's pages (terms, about, privacy...) in a
 * web view.
 */
public class ExternalWebViewActivity extends AppCompatActivity {
    private static final String URL = "url";

    public static void create(Context context, String url) {
        Intent intent = new Intent(context, ExternalWebViewActivity.class);
        intent.putExtra(URL, url);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs the new-task flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    static WebView webView(Context context, String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient makes links load inside this web view rather than open
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(webView(this, getIntent().getStringExtra(URL)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the system the up navigation was handled.
        finish();
        return true;
    }
}
