/*
 * A fragment whose whole view is a WebView on one url. newInstance stores the url in the
 * arguments, and onCreateView reads it back and hands it to ExternalWebViewActivity.webView, which
 * turns on JavaScript and DOM storage.
 */
package com.callavia.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The web tab: a web view on the tab's url.
 */
public class WebkitFragment extends Fragment {
    private static final String URL = "url";

    public static Fragment newInstance(String url) {
        WebkitFragment fragment = new WebkitFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was made without newInstance.
        return ExternalWebViewActivity.webView(requireContext(), requireArguments().getString(URL));
    }
}
