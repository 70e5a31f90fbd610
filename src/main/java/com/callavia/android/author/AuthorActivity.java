/*
 * Shows an author's profile screen with name, byline, avatar, a follow toggle and a list of the
 * author's published items. onCreate reads the Author parcelable from the launching Intent, styles
 * views from CustomizationConfig, wires the follow button and list adapter, then starts
 * getAuthorInfo and sends screen analytics. The profile request runs first, and each of its
 * outcomes ends in loadItems, which fetches the item list; when the profile cannot be read, the
 * Intent's Author fills the header instead. Follow state lives in Prefs and is read again whenever
 * the button is refreshed.
 */
package com.callavia.android.author;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.articledetail.model.Author;
import com.callavia.android.base.BaseActivity;
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.databinding.ActivityAuthorBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.mainactivity.adapter.SearchAdapter;
import com.callavia.android.mainactivity.model.Search;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorActivity extends BaseActivity {
    /**
     * Extra key for the Author parcelable and also the log tag in getAuthorInfo; launchNewInstance
     * writes the literal "author", which must stay equal to this value for onCreate to find the
     * extra.
     */
    private static final String AUTHOR = "author";
    private Author author;
    private ActivityAuthorBinding binding;
    private SearchAdapter adapter;

    /**
     * Starts this screen for the given author; the Author is stored as a parcelable extra so that
     * onCreate can read it back with getParcelableExtra.
     */
    public static void launchNewInstance(final Context context,
                                         final Author author) {
        final Intent intent = new Intent(context, AuthorActivity.class);
        intent.putExtra("author", author);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAuthorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Null if the activity was started without the extra; toggleFollow and setFollowButtonText
        // return early in that case.
        author = getIntent().getParcelableExtra(AUTHOR);
        binding.getRoot().setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());
        binding.tvName.setTextColor(CustomizationConfig.INSTANCE.getSectionHeaderColor());
        binding.tvByline.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());

        binding.tvFollow.setOnClickListener(view -> toggleFollow());

        // Sets the initial label and icon from the stored follow state before any click.
        setFollowButtonText();

        binding.rvRecentlyPublished.setLayoutManager(new LinearLayoutManager(AuthorActivity.this));
        adapter = new SearchAdapter(this, true);
        // A tap opens the chosen asset by id and type, passing "liked_author" as the source label
        // along with the row position.
        adapter.listener = (searchItem, position) -> {
            OpenAssetUtils.openAsset(this, searchItem.id, searchItem.type, "liked_author", position);
        };
        binding.rvRecentlyPublished.setAdapter(adapter);
        setupActionBar();
        // The adapter field must already be assigned here, because this request's callbacks end in
        // loadItems, which calls adapter.setItems.
        getAuthorInfo();

        // Both analytics calls use "Profile:" plus the author id as the screen name, e.g.
        // "Profile:42" for an id of 42.
        AnalyticsCollector.sendScreenEvent("Profile:"+ author.getId());

        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "Profile:"+ author.getId());
        AnalyticsCollector.sendFirebaseEvent("ScreenView", bundle);
    }

    /**
     * Flips the stored follow state for this author, records the new state with the "Profile page"
     * source, then refreshes the button so its label matches Prefs.
     */
    private void toggleFollow() {
        if (author == null) {
            return;
        }
        if (Prefs.isAuthorFollowed(author.getId())) {
            Prefs.unfollowAuthor(author.getId());
            AnalyticsCollector.followAuthor(author.getId(), false, "Profile page");
        } else {
            Prefs.followAuthor(author.getId());
            AnalyticsCollector.followAuthor(author.getId(), true, "Profile page");
        }
        setFollowButtonText();
    }

    /**
     * Derives the label and icon from Prefs on every call instead of a local flag, so the text
     * follows the persisted state.
     */
    private void setFollowButtonText() {
        if (author == null) {
            return;
        }
        if (Prefs.isAuthorFollowed(author.getId())) {
            binding.tvFollow.setText(R.string.following);
            binding.ivFollow.setImageResource(R.drawable.ic_check_circle);
        } else {
            binding.tvFollow.setText(R.string.follow_for_latest);
            binding.ivFollow.setImageResource(R.drawable.ic_notifications);
        }
    }

    /**
     * Swaps the title for the custom actionbar layout: hides the action icon, shows a back arrow
     * that finishes the activity, tints it, loads the header logo and colors the status bar to
     * match; does nothing if there is no action bar.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setBackgroundDrawable(new ColorDrawable(CustomizationConfig.INSTANCE.getNavBarBackgroundColor()));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.actionbar);
            // OR-ing keeps the existing display flags while adding DISPLAY_SHOW_CUSTOM, without
            // which the custom view set above would not be displayed.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            final View view = actionBar.getCustomView();
            view.findViewById(R.id.ivAction)
                    .setVisibility(View.GONE);
            final ImageView imageView = view.findViewById(R.id.ivBackImgTop);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(v -> finish());
            imageView.setColorFilter(CustomizationConfig.INSTANCE.getNavBarTextColor());
            final ImageView ivLogo = view.findViewById(R.id.ivLogo);
            ProfileConfig.INSTANCE.loadHeader(ivLogo);
            getWindow().setStatusBarColor(CustomizationConfig.INSTANCE.getNavBarBackgroundColor());
        }
    }

    /**
     * Requests the public profile; this success callback receives a JSON array whose first element
     * carries first_name, last_name and optional avatar_url and byline.
     */
    private void getAuthorInfo() {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getPublicUserInfo(author.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                binding.progressBar.setVisibility(View.GONE);
                Log.d(AUTHOR, response.toString());
                try {
                    // An empty array or a missing name key throws here and lands in the catch,
                    // which fills the header from the Intent's Author instead.
                    JSONObject subResponse = response.getJSONObject(0);
                    binding.tvName.setText(String.format("%s %s", subResponse.getString("first_name"), subResponse.getString("last_name")));
                    // isNull is true both for an absent key and for a JSON null, so in either case
                    // the avatar and byline views are left as they were.
                    if (!subResponse.isNull("avatar_url")) {
                        Picasso.get()
                                .load(subResponse.getString("avatar_url"))
                                .into(binding.ivAvatar);
                    }
                    if (!subResponse.isNull("byline")) {
                        binding.tvByline.setText(subResponse.getString("byline"));
                    }
                    loadItems();
                } catch (Exception e) {
                    e.printStackTrace();
                    setAuthorIfGetProfileFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.progressBar.setVisibility(View.GONE);
                throwable.printStackTrace();
                if (errorResponse != null) {
                    Log.e("Error", errorResponse.toString());
                }
                setAuthorIfGetProfileFailed();
            }
        });
    }

    /**
     * Fills the header from the Author passed in the Intent; getTitle and getAvatarUrl are checked
     * with isEmpty, so they must not return null, and an empty string leaves that field untouched.
     */
    private void setAuthorIfGetProfileFailed() {
        binding.tvName.setText(String.format("%s %s", author.getFirstName(), author.getLastName()));
        if (!author.getTitle().isEmpty()) {
            binding.tvByline.setText(author.getTitle());
        }
        if (!author.getAvatarUrl().isEmpty()) {
            Picasso.get()
                    .load(author.getAvatarUrl())
                    .into(binding.ivAvatar);
        }
        loadItems();
    }

    /**
     * Fetches the author's assets, maps the JSON object onto Search with Gson and hands
     * search.items to the adapter; on failure the progress bar is hidden and the list keeps its
     * current contents.
     */
    private void loadItems() {
        // Shown again because the profile callback hid it just before calling this second request.
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getAssetsForAuthor(author.getId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                binding.progressBar.setVisibility(View.GONE);
                final GsonBuilder gsonBuilder = new GsonBuilder();
                final Gson gson = gsonBuilder.create();
                // Turns the org.json object back into a string so Gson can map it onto Search's
                // fields.
                final Search search = gson.fromJson(String.valueOf(response), Search.class);
                adapter.setItems(search.items);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }
}
