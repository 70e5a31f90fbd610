/*
 * Lists the user's bookmarks filtered by content type: a horizontal row of type tabs picks which
 * bookmarks the vertical list shows. On resume, a logged-in user's bookmarks are first synced
 * through APIService.updateBookmarks. Both the success and failure callbacks then call
 * updateBookmarks, so locally stored data is shown even when the sync fails. updateBookmarks
 * rebuilds the tabs from DbUtil, selects the highest-ranked type and calls filterBookmarks.
 * assetTypes and typeSelected are shared state between the fragment and its inner
 * AssetTypeAdapter.
 */
package com.callavia.android.sections.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.databinding.FragmentBookmarksBinding;
import com.callavia.android.databinding.ItemSearchTypeBinding;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.sections.DbUtil;
import com.callavia.android.sections.adapter.BookmarkAdapter;
import com.callavia.android.services.APIService;
import com.callavia.android.user.UserProfile;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookmarksFragment extends Fragment {

    private FragmentBookmarksBinding binding;
    /**
     * Holds the distinct content types of the stored bookmarks in tab order, and is rebuilt on
     * each updateBookmarks call.
     */
    private final ArrayList<String> assetTypes = new ArrayList<>();
    /**
     * This is the tab whose bookmarks are listed. If the bookmark list becomes empty it keeps its
     * previous value, which then simply matches nothing.
     */
    private String typeSelected = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentBookmarksBinding.inflate(inflater, container, false);
        binding.rvBookmarks.setLayoutManager(new LinearLayoutManager(requireContext()));

        binding.clMain.setBackgroundColor(CustomizationConfig.INSTANCE.getSectionBackgroundColor());

        binding.rvAssetTypes.setLayoutManager(new LinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false));

        AnalyticsCollector.sendScreenEvent("Saved");

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (UserProfile.isLoggedIn()) {
            binding.progressBar.setVisibility(View.VISIBLE);
            // The progress bar is shown only while the network sync is running; both callbacks
            // hide it.
            APIService.updateBookmarks(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    binding.progressBar.setVisibility(View.GONE);
                    updateBookmarks();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    binding.progressBar.setVisibility(View.GONE);
                    throwable.printStackTrace();
                    // A failed sync still falls through to the locally stored bookmarks.
                    updateBookmarks();
                }
            });
        } else {
            updateBookmarks();
        }
    }

    private void updateBookmarks() {
        List<Bookmark> bookmarks = DbUtil.getBookmarks();

        binding.tvEmptyList.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);

        // Duplicates are removed while the first-seen order is kept, e.g. [video, article, video]
        // becomes [video, article] before sorting.
        assetTypes.clear();
        for (Bookmark bookmark : bookmarks) {
            if (!assetTypes.contains(bookmark.contentType)) {
                assetTypes.add(bookmark.contentType);
            }
        }

        Map<String, Integer> order = new HashMap<>();
        order.put("article", 6);
        order.put("video", 5);
        order.put("collection", 4);
        order.put("image", 3);
        order.put("html", 2);
        order.put("pdf", 1);

        // Known types come first, higher weight first; unknown types keep their order at the end
        Collections.sort(assetTypes, (s1, s2) -> {
            // Example: [pdf, podcast, video, article] sorts to [article (6), video (5), pdf (1),
            // podcast].
            if (order.containsKey(s1) && order.containsKey(s2)) {
                // Subtracting in the order s2 minus s1 sorts by descending weight: article against
                // video gives 5 - 6 = -1, so article comes first. The weights are small, so the
                // subtraction cannot overflow.
                return order.get(s2) - order.get(s1);
            }

            if (order.containsKey(s1)) {
                return -1;
            }

            if (order.containsKey(s2)) {
                return 1;
            }

            return 0;
        });

        // Each refresh resets the selection to the first tab, so the tab the user picked is not
        // kept across resumes.
        if (assetTypes.size() > 0) {
            typeSelected = assetTypes.get(0);
        }

        // A new tab adapter is set so its rows bind against the freshly rebuilt assetTypes.
        binding.rvAssetTypes.setAdapter(new AssetTypeAdapter());

        filterBookmarks();
    }

    private void filterBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<>();
        // This re-reads the database rather than reusing the list from updateBookmarks, so a tab
        // click filters the current stored data. Each bookmark's contentType must be non-null for
        // equals.
        for (Bookmark bookmark: DbUtil.getBookmarks()) {
            if (bookmark.contentType.equals(typeSelected)) {
                bookmarks.add(bookmark);
            }
        }
        // The order DbUtil returns is reversed before display.
        Collections.reverse(bookmarks);
        binding.rvBookmarks.setAdapter(new BookmarkAdapter(bookmarks));
    }

    public static class AssetTypeHolder extends RecyclerView.ViewHolder {

        private final ItemSearchTypeBinding binding;

        public AssetTypeHolder(ItemSearchTypeBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class AssetTypeAdapter extends RecyclerView.Adapter<AssetTypeHolder> {

        @Override
        public AssetTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AssetTypeHolder(ItemSearchTypeBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AssetTypeHolder holder, int position) {
            final String type = assetTypes.get(position);
            holder.binding.tvAssetType.setText(getTypeLabel(type));
            holder.binding.tvAssetType.setTextColor(CustomizationConfig.INSTANCE.getSectionTextColor());
            holder.binding.tvAssetType.setTypeface(null,
                    type.equals(typeSelected) ? Typeface.BOLD : Typeface.NORMAL);
            // A tap stores the new type in the shared field, redraws every tab so the bold style
            // moves, and then refilters the list.
            holder.itemView.setOnClickListener(v -> {
                typeSelected = type;
                notifyDataSetChanged();
                filterBookmarks();
            });
        }

        @Override
        public int getItemCount() {
            return assetTypes.size();
        }
    }

    /**
     * The label is built by adding "s" to every type except "html", turning underscores into
     * spaces and capitalising the first letter, e.g. "audio_clip" becomes "audio clips" before
     * capitalisation.
     */
    private String getTypeLabel(String type) {
        if (!type.equals("html")) {
            type += "s";
        }
        type = type.replace("_", " ");
        return Utility.capitalizeFirstLetter(type);
    }

}
