/*
 * Shows a url in a WebView inside a bottom sheet. create() stores the url in the arguments under
 * "url" and shows the sheet with the tag "webkit"; onCreateView reads it back and returns the
 * WebView built by ExternalWebViewActivity.webView.
 */
package com.callavia.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet with a web view: the live stream of the alert banner, or a child article.
 */
public class WebkitBottomDialog extends BottomSheetDialogFragment {
    private static final String URL = "url";

    public static void create(String url, FragmentManager fragmentManager) {
        WebkitBottomDialog dialog = new WebkitBottomDialog();
        Bundle args = new Bundle();
        args.putString(URL, url);
        // Unlike constructor parameters, arguments are restored when the system recreates the
        // fragment, so the url survives.
        dialog.setArguments(args);
        dialog.show(fragmentManager, "webkit");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return ExternalWebViewActivity.webView(requireContext(), requireArguments().getString(URL));
    }
}
