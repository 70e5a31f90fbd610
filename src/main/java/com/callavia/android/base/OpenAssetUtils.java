/*
 * Opens content either as a web page in ExternalWebViewActivity or as a native screen in
 * ArticleDetailActivity. Every openAsset overload takes the web route when HTML mode is on, when
 * the type is "link" or "audio", or when it is "collection" and HTML collections are enabled.
 * Given a Card, the URL is already known. Given only an ID, loadLinkAsset first fetches the
 * article to read its "url" field.
 */
package com.callavia.android.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.articledetail.ArticleDetailActivity;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.feed.model.Card;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class OpenAssetUtils {

    /**
     * Passes the ID, the source label and the list position as extras for the detail screen.
     */
    private static void openArticle(Context context, String uuid, String whereFrom, int position) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("articleId", uuid);
        intent.putExtra("whereFrom", whereFrom);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void openAsset(Context context, Card asset, String whereFrom) {

        // A null card makes the call a no-op, and so does an empty URL or UUID on the route that
        // is chosen.
        if (asset == null) return;
        List<String> linkTypes = Arrays.asList("link", "audio");

        if (CustomizationConfig.INSTANCE.isHtmlMode() || linkTypes.contains(asset.getAssetType()) || (asset.getAssetType().equals("collection") && ProfileConfig.INSTANCE.showHtmlCollections())) {
            if (!asset.getUrl().isEmpty()) {
                ExternalWebViewActivity.create(context, asset.getUrl());
            }
        } else {
            if (!asset.getUuid().isEmpty()) {
                openArticle(context, asset.getUuid(), whereFrom, 0);
            }
        }
    }

    public static void openAsset(Context context, String assetID, String assetType, String whereFrom, int position) {
        List<String> linkTypes = Arrays.asList("link", "audio");

        if (CustomizationConfig.INSTANCE.isHtmlMode() || linkTypes.contains(assetType) || (assetType.equals("collection") && ProfileConfig.INSTANCE.showHtmlCollections())) {
            loadLinkAsset(context, assetID);
        } else {
            // For example, type "collection" lands here when both HTML collections and HTML mode
            // are off, as does any type other than "link" and "audio".
            openArticle(context, assetID, whereFrom, position);
        }
    }

    public static void openAsset(Context context, String assetID, String assetType, String whereFrom) {
        List<String> linkTypes = Arrays.asList("link", "audio");

        if (CustomizationConfig.INSTANCE.isHtmlMode() || linkTypes.contains(assetType) || (assetType.equals("collection") && ProfileConfig.INSTANCE.showHtmlCollections())) {
            loadLinkAsset(context, assetID);
        } else {
            openArticle(context, assetID, whereFrom, 0);
        }
    }

    /**
     * Requires context to be a BaseActivity, because it is cast to show and hide the progress
     * dialog around the request. Every callback hides the dialog. A response without a "url"
     * string throws inside the try, so nothing opens.
     */
    private static void loadLinkAsset(Context context, String assetID) {
        ((BaseActivity) context).showProgressDialog();
        APIService.getArticle(assetID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ((BaseActivity) context).hideProgressDialog();

                Log.d("TAG", "onSuccess: " + response);
                try {
                    String url = response.getString("url");
                    ExternalWebViewActivity.create(context, url);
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
}
