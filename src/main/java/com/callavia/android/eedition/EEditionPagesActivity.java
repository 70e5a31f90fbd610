/*
 * Shows one e-edition as a swipeable set of page fragments, with a bottom tab bar for thumbnails,
 * puzzles, share, print, crop, hide, display mode and live view. onCreate builds the tabs and
 * starts an asynchronous page-list request; its success handler parses the pages, finds the first
 * puzzle page and calls loadData, which creates the pager adapter, the thumbnail strip and the
 * page-change listener. Most tab actions work on the fragment the adapter last marked as primary,
 * reached through getPageDetailFragment, and return null or do nothing until the adapter exists.
 * Each page change re-runs the paywall check, updates the counter and arrows, resets the tabs and
 * may show a sticky banner ad.
 */
package com.callavia.android.eedition;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.BaseActivity;
import com.callavia.android.base.Paywall;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.MonetizationConfig;
import com.callavia.android.config.PromptConfig;
import com.callavia.android.customviews.CustomViewPager;
import com.callavia.android.customviews.PageTabClickListener;
import com.callavia.android.databinding.ActivityPageListBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.eedition.adapter.IndicatorAdapter;
import com.callavia.android.eedition.fragment.DialogEEditionAssets;
import com.callavia.android.eedition.fragment.PageDetailFragment;
import com.callavia.android.eedition.model.PageAsset;
import com.callavia.android.eedition.model.PageDetail;
import com.callavia.android.eedition.model.PageModel;
import com.callavia.android.eedition.model.Region;
import com.callavia.android.eedition.model.Segment;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.AccessControlHelperKt;
import com.callavia.android.utilities.Utility;
import com.callavia.bloxsdk.AccessControl;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PageTabClickListener so that each PageDetailFragment, which receives this activity
 * through ImgAdapter, can report taps and tab-state changes back here.
 */
public class EEditionPagesActivity extends BaseActivity implements PageTabClickListener {

    private ActivityPageListBinding binding;
    /**
     * Stay empty only when the intent carries no extras at all; a bundle without the key yields
     * null instead.
     */
    private String editionId = "";
    private String editionDate = "";
    /**
     * Replaced as a whole by the parsed server response, so ImgAdapter and the callbacks read this
     * field directly rather than keeping their own copy.
     */
    private ArrayList<PageModel> pageModelArrayList = new ArrayList<>();
    private ImgAdapter imgAdapter;
    /**
     * Index of the page on screen, kept in step by the arrow buttons and by onPageSelected, and
     * used for the ad interval and the puzzle-tab highlight.
     */
    private int pagePosition = 0;
    private IndicatorAdapter indicatorAdapter;
    private boolean isPuzzle;
    /**
     * Index of the first page whose sections include "puzzles"; -1 means none was found, in which
     * case isPuzzle stays false and the puzzle tab is hidden.
     */
    private int puzzleFirstPos = -1;
    private final String TAG = "PageListTAG";
    /**
     * The puzzle tab is always the second tab added in setupTabBar, so its index is fixed at 1
     * whatever optional tabs follow.
     */
    private final int puzzleTabIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPageListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editionId = bundle.getString("edition_id");
            editionDate = bundle.getString("edition_date");
        }

        // The tabs must exist before unSelectedTab runs, because setTabHideShow looks tabs up by
        // index and requireNonNull would throw on a missing tab.
        setupConfiguration();
        setupTabBar();
        // Returns at once; the pages, the adapter and the puzzle flag only arrive later in the
        // response handler, so at this point the list is still empty and no fragment exists.
        getPageList();
        unSelectedTab();

        //Config property
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemViewCacheSize(20);
        binding.recyclerView.setDrawingCacheEnabled(true);
        binding.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        binding.tvPage.setTextColor(CustomizationConfig.INSTANCE.getNavBarTextColor());
        binding.tvBack.setTextColor(CustomizationConfig.INSTANCE.getNavBarTextColor());
        binding.ivForward.setColorFilter(CustomizationConfig.INSTANCE.getNavBarTextColor());
        binding.ivBackward.setColorFilter(CustomizationConfig.INSTANCE.getNavBarTextColor());

        binding.ivBackImgTop.setOnClickListener(v -> finish());

        binding.btnShow.setOnClickListener(v -> setHideShow(true));

        // The arrows are made INVISIBLE on the first and last page, which keeps these increments
        // within 0 to size-1.
        binding.ivForward.setOnClickListener(v -> {
            pagePosition = pagePosition + 1;
            binding.viewPager.setCurrentItem(pagePosition);
        });
        binding.ivBackward.setOnClickListener(v -> {
            pagePosition = pagePosition - 1;
            binding.viewPager.setCurrentItem(pagePosition);
        });

        AnalyticsCollector.sendScreenEvent("EEdition");
    }

    private void setupConfiguration() {
        // Throws if the theme provides no support action bar; the layout's own actionBarPage
        // replaces it.
        Objects.requireNonNull(getSupportActionBar()).hide();
        binding.actionBarPage.setBackgroundColor(CustomizationConfig.INSTANCE.getNavBarBackgroundColor());
        // setStatus Bar color
        getWindow().setStatusBarColor(CustomizationConfig.INSTANCE.getNavBarBackgroundColor());
        binding.ivBackImgTop.setColorFilter(CustomizationConfig.INSTANCE.getNavBarTextColor());
    }

    // Image crop btn done
    public void onBtnDone(View view) {
        // Takes the area currently selected in the crop view and offers it for sharing in a
        // dialog.
        Bitmap croppedImage = binding.cropImageView.getCroppedImage();
        showCropDialog(croppedImage);
    }

    // Image crop btn refresh
    public void onBtnRefresh(View view) {
        // Forces the crop view to redraw and lay out again, without changing its bitmap.
        binding.cropImageView.invalidate();
        binding.cropImageView.requestLayout();
    }

    // Image crop btn cancel
    public void onBtnCancel(View view) {
        // Leaves crop mode: the pager returns and the crop layout is hidden.
        unSelectedTab();
        binding.layoutViewPager.setVisibility(View.VISIBLE);
        binding.cropLayout.setVisibility(View.GONE);
        binding.cropImageView.invalidate();
    }

    private void setupTabBar() {
        // Clears any earlier tabs so calling this again does not duplicate them.
        binding.tabLayout.removeAllTabs();
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_pages).setIcon(R.drawable.pages));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_puzzle).setIcon(R.drawable.puzzle));
        // Share and print are optional, so tab positions after the puzzle tab vary; that is why
        // tab actions are matched by label rather than by index.
        if (!CustomizationConfig.INSTANCE.hideEEditionPrintShare()) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_share).setIcon(R.drawable.share));
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_print).setIcon(R.drawable.print));
        }
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_crop).setIcon(R.drawable.crop));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_hide).setIcon(R.drawable.hide));
        // The display tab exists only on tablets, which shifts the index of the tabs after it.
        if (Utility.isTablet(this))
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.display).setIcon(R.drawable.display_24));
        // Live view is always the last tab, and setTabHideShow and onHideShowTabItem reach it
        // through getTabCount() - 1.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.live_view).setIcon(R.drawable.segment_icon));

        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Dispatches on the tab's label, because positions differ between configurations.
                setHideShowMenu(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d(TAG, "onTabUnselected -> " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting runs the same action, so tapping a tab twice toggles things such as
                // the thumbnail strip or crop mode.
                setHideShowMenu(tab.getText().toString());
            }
        });
    }

    // Show/Hide menu option
    private void setHideShowMenu(String text) {
        // The pages tab toggles the thumbnail strip, and the tab colours follow whether the strip
        // is shown.
        if (text.equals(getString(R.string.tab_pages))) {
            cropViewVisibilityGone(false);
            if (binding.recyclerView.getVisibility() == View.VISIBLE) {
                binding.recyclerView.setVisibility(View.GONE);
                unSelectedTab();
            } else {
                selectedTab();
                binding.recyclerView.setVisibility(View.VISIBLE);
            }

        } else if (text.equals(getString(R.string.tab_puzzle))) {
            // Jumps to the first puzzle page; the tab is only visible when such a page exists, so
            // puzzleFirstPos is a real index here.
            binding.viewPager.setCurrentItem(puzzleFirstPos);
            cropViewVisibilityGone(false);
            if (binding.recyclerView.getVisibility() == View.VISIBLE) {
                binding.recyclerView.setVisibility(View.GONE);
            }

        } else if (text.equals(getString(R.string.tab_share))) {
            binding.recyclerView.setVisibility(View.GONE);
            cropViewVisibilityGone(false);
            // Shares the full bitmap of the current page; nothing happens when there is no current
            // fragment.
            shareBitmap(getBitmapFromImageView());

        } else if (text.equals(getString(R.string.tab_print))) {
            binding.recyclerView.setVisibility(View.GONE);
            cropViewVisibilityGone(false);
            printData();

        } else if (text.equals(getString(R.string.tab_crop))) {
            binding.recyclerView.setVisibility(View.GONE);
            // Toggles crop mode: if the crop layout is already visible it is closed, otherwise it
            // is opened with the current page bitmap, and any segment overlay is removed.
            cropViewVisibilityGone(binding.cropLayout.getVisibility() != View.VISIBLE);
            removeSegment();

        } else if (text.equals(getString(R.string.tab_hide))) {
            cropViewVisibilityGone(false);
            setHideShow(false);
        } else if (text.equals(getString(R.string.display))) {
            cropViewVisibilityGone(false);
            displayPopup();
        } else if (text.equals(getString(R.string.live_view))) {
            binding.recyclerView.setVisibility(View.GONE);
            cropViewVisibilityGone(false);

            // Asks the current page to draw its segment overlay.
            if (getPageDetailFragment() != null)
                getPageDetailFragment().drawSegment();
        }
    }

    private void removeSegment() {
        if (getPageDetailFragment() != null)
            getPageDetailFragment().removeSegment();
    }

    // Hide and show image
    private void setHideShow(boolean show) {
        // The thumbnail strip is hidden in both modes so it never floats over a full-screen page.
        binding.recyclerView.setVisibility(View.GONE);
        if (show) {
            unSelectedTab();

            binding.actionBarPage.setVisibility(View.VISIBLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // setStatus Bar color
            getWindow().setStatusBarColor(CustomizationConfig.INSTANCE.getNavBarBackgroundColor());

            binding.tabLayout.setVisibility(View.VISIBLE);
            binding.btnShow.setVisibility(View.GONE);

        } else {
            // Hiding switches to a full-screen reading mode: the action bar and tabs disappear,
            // the status bar turns white with dark icons, and btnShow is the way back.
            selectedTab();

            binding.actionBarPage.setVisibility(View.GONE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // setStatus Bar color
            getWindow().setStatusBarColor(Color.WHITE);

            binding.tabLayout.setVisibility(View.GONE);
            binding.btnShow.setVisibility(View.VISIBLE);
        }
    }

    //  Crop image layout show and hide
    private void cropViewVisibilityGone(boolean visibilityGone) {
        // With true, the pager is swapped for the crop layout, loaded with the current page
        // bitmap; with false, the pager is restored.
        if (visibilityGone) {
            selectedTab();
            binding.layoutViewPager.setVisibility(View.GONE);
            binding.cropLayout.setVisibility(View.VISIBLE);
            binding.cropImageView.invalidate();
            binding.cropImageView.requestLayout();
            binding.cropImageView.setImageBitmap(getBitmapFromImageView());

        } else {
            unSelectedTab();
            binding.layoutViewPager.setVisibility(View.VISIBLE);
            binding.cropLayout.setVisibility(View.GONE);
        }
    }

    private void showCropDialog(final Bitmap bitmap) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_share_layout, null);
        alertDialog.setView(dialogView);

        final AlertDialog dialog = alertDialog.create();
        // The dialog can only be closed with its buttons, so a stray touch does not discard the
        // crop.
        dialog.setCanceledOnTouchOutside(false);

        ImageView imageView = dialogView.findViewById(R.id.imageView);
        Button btnShare = dialogView.findViewById(R.id.btnShare);
        Button btnCancel = dialogView.findViewById(R.id.btnClose);

        imageView.setImageBitmap(bitmap);

        // Share image
        btnShare.setOnClickListener(v -> shareBitmap(bitmap));

        // Close dialog
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    // When tab selected
    private void selectedTab() {
        // Only the colour for the activated state changes between selectedTab and unSelectedTab;
        // other tabs keep the unselected colour through getTabIconColorStateList.
        binding.tabLayout.setTabTextColors(getTabIconColorStateList(ContextCompat.getColor(this, R.color.selected_tab_color)));
        binding.tabLayout.setTabIconTint(getTabIconColorStateList(ContextCompat.getColor(this, R.color.selected_tab_color)));
        setTabHideShow();
    }

    // When tab non-selected
    private void unSelectedTab() {
        binding.tabLayout.setTabTextColors(getTabIconColorStateList(ContextCompat.getColor(this, R.color.un_selected_tab_color)));
        binding.tabLayout.setTabIconTint(getTabIconColorStateList(ContextCompat.getColor(this, R.color.un_selected_tab_color)));
        setTabHideShow();
    }

    // for change puzzle tab color
    private void selectPuzzleTab(boolean selected) {
        // Recolours the puzzle tab's icon and label directly, so it can be highlighted when the
        // current page is a puzzle page, independently of the colour state lists.
        SpannableString spannableString = new SpannableString(binding.tabLayout.getTabAt(puzzleTabIndex).getText());
        ForegroundColorSpan foregroundColorSpan;

        if (selected) {
            // SRC_ATOP tints every non-transparent pixel of the icon with the chosen colour.
            binding.tabLayout.getTabAt(puzzleTabIndex).getIcon().setColorFilter(getResources().getColor(R.color.selected_tab_color), PorterDuff.Mode.SRC_ATOP);
            foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.selected_tab_color));
        } else {
            binding.tabLayout.getTabAt(puzzleTabIndex).getIcon().setColorFilter(getResources().getColor(R.color.un_selected_tab_color), PorterDuff.Mode.SRC_ATOP);
            foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.un_selected_tab_color));
        }

        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tabLayout.getTabAt(puzzleTabIndex).setText(spannableString);
    }

    // Set puzzle tab show/hide
    private void setTabHideShow() {
        if (getPageDetailFragment() != null) {
            if (getPageDetailFragment().pageDetail != null && getPageDetailFragment().pageDetail.getSegments() != null && getPageDetailFragment().pageDetail.getSegments().size() > 0)
                Objects.requireNonNull(binding.tabLayout.getTabAt(binding.tabLayout.getTabCount() - 1)).view.setVisibility(View.VISIBLE);
            else
                Objects.requireNonNull(binding.tabLayout.getTabAt(binding.tabLayout.getTabCount() - 1)).view.setVisibility(View.GONE);
        }

        // for live view visible gone
        Objects.requireNonNull(binding.tabLayout.getTabAt(binding.tabLayout.getTabCount() - 1)).view.setVisibility(View.GONE);
        // The puzzle tab's visibility is reapplied after every colour change, keeping it hidden
        // for editions without puzzle pages.
        Objects.requireNonNull(binding.tabLayout.getTabAt(puzzleTabIndex)).view.setVisibility(isPuzzle ? View.VISIBLE : View.GONE);
    }

    // Get Page detail fragment
    private PageDetailFragment getPageDetailFragment() {
        if (imgAdapter != null) {
            // Returns the fragment that ImgAdapter last recorded in setPrimaryItem; this can still
            // be null just after the adapter is created.
            return (PageDetailFragment) imgAdapter.getCurrentFragment();
        } else
            return null;
    }

    // set tab-icon color
    private ColorStateList getTabIconColorStateList(int color) {
        // Tabs in the activated state get the given colour and all others get the unselected
        // colour, for example the selected colour on the active tab and grey on the rest.
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{-android.R.attr.state_activated}}, new int[]{color, ContextCompat.getColor(this, R.color.un_selected_tab_color)}
        );
    }

    // Check puzzle exist or not
    private void getPuzzleData() {
        // Stops at the first match; for sections [["news"], ["sports"], ["puzzles","comics"]] it
        // sets puzzleFirstPos to 2 and isPuzzle to true.
        if (pageModelArrayList != null && pageModelArrayList.size() > 0) {
            for (int i = 0; i < pageModelArrayList.size(); i++) {
                List<String> section = pageModelArrayList.get(i).getSection();
                if (section != null && section.size() > 0) {
                    if (section.contains("puzzles")) {
                        puzzleFirstPos = i;
                        isPuzzle = true;
                        break;
                    }
                }
            }
        }
    }

    // Check puzzle exist or not based on current page
    private boolean isPuzzleExist() {
        // Reads the section list of the page at pagePosition, so pagePosition must already point
        // at a valid page.
        List<String> section = pageModelArrayList.get(pagePosition).getSection();
        if (section != null && section.size() > 0) {
            if (section.contains("puzzles"))
                return true;
            else
                return false;
        } else
            return false;
    }

    private void loadData() {
        // The adapter reads pageModelArrayList when asked, so the list must be parsed before this
        // point.
        imgAdapter = new ImgAdapter(getSupportFragmentManager(), this);
        binding.viewPager.setAdapter(imgAdapter);
        binding.viewPager.setCurrentItem(0);
        if (!pageModelArrayList.isEmpty()) {
            // The first page is checked with isFirst true, because onPageSelected is not called
            // for the initial item.
            verifyAccess(pageModelArrayList.get(0), true);
        }
        loadStickyAds();

        // Highlights the puzzle tab at once if the first page is itself a puzzle page.
        if (isPuzzle) selectPuzzleTab(isPuzzleExist());

        binding.viewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The access check runs before pagePosition changes, using the newly selected
                // page's model.
                verifyAccess(pageModelArrayList.get(position), false);
                pagePosition = position;
                binding.tvPage.setText(getResources().getString(R.string.page) + " "
                        + (position + 1) + "/" + pageModelArrayList.size());

                indicatorAdapter.setSelectedIndex(position);
                indicatorAdapter.notifyDataSetChanged();
                binding.recyclerView.scrollToPosition(position);
                binding.recyclerView.setVisibility(View.GONE);

                unSelectedTab();
                cropViewVisibilityGone(false);
                // Ads depend on pagePosition, so they are re-evaluated only after it has been
                // updated above.
                loadStickyAds();

                binding.ivForward.setVisibility(View.VISIBLE);
                binding.ivBackward.setVisibility(View.VISIBLE);

                // For 5 pages, position 4 hides the forward arrow and position 0 hides the back
                // arrow, which keeps arrow navigation in range.
                if (pagePosition == pageModelArrayList.size() - 1)
                    binding.ivForward.setVisibility(View.INVISIBLE);
                if (pagePosition == 0)
                    binding.ivBackward.setVisibility(View.INVISIBLE);

                if (isPuzzle)
                    selectPuzzleTab(isPuzzleExist());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        binding.progressBar.setVisibility(View.GONE);

        // Display Horizontal data
        final IndicatorAdapter.Callback callback = index -> binding.viewPager.setCurrentItem(index);

        // Created after the page listener is set, but before any page change can reach it, since
        // setCurrentItem(0) ran before the listener existed.
        indicatorAdapter = new IndicatorAdapter(this, pageModelArrayList, callback);
        binding.recyclerView.setAdapter(indicatorAdapter);

        binding.tvPage.setText(getResources().getString(R.string.page) + " " + 1 + "/" + pageModelArrayList.size());
        binding.ivBackward.setVisibility(View.INVISIBLE);
        // With a single page there is nowhere to move, so both arrows stay hidden.
        binding.ivForward.setVisibility(pageModelArrayList.size() < 2 ? View.INVISIBLE : View.VISIBLE);
    }

    // Print Data
    private void printData() {
        PrintHelper printHelper = new PrintHelper(this);
        // Fit mode scales the page to the paper while keeping its aspect ratio; the job is named
        // "image" and is skipped when there is no bitmap.
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap bitmap = getBitmapFromImageView();
        if (bitmap != null) {
            printHelper.printBitmap("image", bitmap);
        }
    }

    // Share bitmap data
    private void shareBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Uri uri = getImageUri(bitmap);
            Intent i = new Intent(Intent.ACTION_SEND);
            // The stream is a FileProvider content URI, so the receiving app can read the cached
            // JPEG without file-path access.
            i.setType("image/jpeg");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(i, getString(R.string.share_image)));
        }
    }

    // Return ImageView Bitmap data
    private Bitmap getBitmapFromImageView() {
        if (getPageDetailFragment() != null) {
            // Expects the fragment's imageViewLayout to hold an ImageView with a BitmapDrawable as
            // its first child; any other drawable type would make the cast throw.
            ViewGroup imageViewLayout = getPageDetailFragment().binding.imageViewLayout;
            ImageView pageImage = (ImageView) imageViewLayout.getChildAt(0);
            return ((BitmapDrawable) pageImage.getDrawable()).getBitmap();
        } else
            return null;
    }

    // Convert bitmap data into image uri
    private Uri getImageUri(Bitmap inImage) {
        Uri uri = null;
        // The same cache file, images/capture_image.jpg, is overwritten on every share, so only
        // the most recent image is kept.
        File imagePath = new File(getCacheDir(), "images");
        try {
            imagePath.mkdirs();
            File file = new File(imagePath, "capture_image.jpg");

            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 gives the largest, least compressed JPEG.
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.doapps.android.mln.MLN_9b9a4f4112e836593f4cd91eb62d2b7f.fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    // For EEdition Sticky Ads
    private void loadStickyAds() {
        // The interval comes from configuration; a value of 0 or less leaves ads and margins
        // untouched.
        int adsCount = MonetizationConfig.INSTANCE.getEEditionAdInterval();

        if (adsCount > 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.btnShow.getLayoutParams();
            // With an interval of 3, positions 2, 5 and 8 (pages 3, 6 and 9) show the banner and
            // raise btnShow to 100dp above the bottom; other pages hide the ad and use 30dp.
            if ((pagePosition + 1) % adsCount == 0) {
                try {
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Utility.dpToPx(100f, this));
                    Utility.getInstance().implementBottomBannerAds(this, binding.getRoot(), MonetizationConfig.INSTANCE.getEEditionAdUnit());
                    // Closing the ad hides it and drops btnShow back to the 30dp margin.
                    binding.includeAd.imageCloseAds.setOnClickListener(v -> {
                        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Utility.dpToPx(30f, this));
                        binding.includeAd.getRoot().setVisibility(View.GONE);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                binding.includeAd.getRoot().setVisibility(View.GONE);
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Utility.dpToPx(30f, this));
            }
        }
    }

    // Get page list
    private void getPageList() {
        binding.progressBar.setVisibility(View.VISIBLE);
        APIService.getPageList(editionId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONArray jsonArrays = response.getJSONArray("pages");
                    Gson gson = new Gson();
                    // Gson fills a fresh ArrayList from the "pages" array, replacing the empty
                    // list, so the adapter created next sees every page.
                    pageModelArrayList = gson.fromJson(String.valueOf(jsonArrays), new TypeToken<ArrayList<PageModel>>() {
                    }.getType());
                    getPuzzleData();

                    //hide puzzle tab if not available puzzle
                    Objects.requireNonNull(binding.tabLayout.getTabAt(puzzleTabIndex)).view.setVisibility(isPuzzle ? View.VISIBLE : View.GONE);

                    loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                // On failure only the spinner is hidden; the pager stays without an adapter and
                // the tab actions find no fragment.
                binding.progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDoubleClicked() {
        // A double tap toggles between the normal and the full-screen reading mode.
        setHideShow(binding.tabLayout.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onSingleClicked() {
        unSelectedTab();
        binding.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onUnSelectedTab() {
        unSelectedTab();
    }

    @Override
    public void onSelectedTab() {
        selectedTab();
    }

    @Override
    public void onHideShowTabItem(boolean show) {
        if (show) {
            // With show true the current fragment is also asked to draw its segment overlay.
            Objects.requireNonNull(binding.tabLayout.getTabAt(binding.tabLayout.getTabCount() - 1)).view.setVisibility(View.GONE);
            if (getPageDetailFragment() != null)
                getPageDetailFragment().drawSegment();
        } else
            Objects.requireNonNull(binding.tabLayout.getTabAt(binding.tabLayout.getTabCount() - 1)).view.setVisibility(View.GONE);
    }

    @Override
    public void onShowCropDialog(PageDetail pageDetail, String pageAssetId) {

        List<PageAsset> pageAssets = pageDetail.getPageAssets();

        try {

            // Builds a preview image for each cutout segment before opening the asset dialog with
            // all the page's assets.
            for (Segment segment : pageDetail.getSegments()) {
                // Each segment has its own try, so a region that falls outside the bitmap, which
                // makes createBitmap throw, skips only that segment.
                try {
                    if (segment.getType().equals("cutout") && segment.getRegions().size() > 0) {
                        Region region = segment.getRegions().get(0);

                        Bitmap bitmapImg = getBitmapFromImageView();

                        // Region values are truncated to integers and then scaled by dpToPx; for a
                        // left of 100.6 and a factor of 2.0 the crop starts at x = 200.
                        float left = dpToPx(region.getLeft().intValue());
                        float top = dpToPx(region.getTop().intValue());

                        float width = dpToPx(region.getWidth().intValue());
                        float height = dpToPx(region.getHeight().intValue());

                        Bitmap segImg = Bitmap.createBitmap(bitmapImg, (int) left, (int) top, (int) width, (int) height);

                        for (PageAsset asset : pageAssets) {
                            // An asset gets the cropped bitmap when its id equals the segment's
                            // uuid; assets with no matching segment keep their bitmap unchanged.
                            if (asset.getId().equals(segment.getUuid())) {
                                asset.setBitmap(segImg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The dialog opens on the asset given by pageAssetId, even when some crops failed.
            DialogEEditionAssets.Companion.create(getSupportFragmentManager(), pageAssetId, pageAssets);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the list is still empty because the request is running, so this only
        // takes effect on later resumes; it checks the first page with isFirst true.
        if (!pageModelArrayList.isEmpty()) {
            verifyAccess(pageModelArrayList.get(0), true);
        }
    }

    private void verifyAccess(PageModel pageModel, boolean isFirst) {
        // isFirst tells the helper whether this is the edition's opening page, as opposed to a
        // page reached by swiping.
        final AccessControl.Result result = AccessControlHelperKt.verifyEdition(editionDate, pageModel, isFirst);
        // Full access or a nag paywall both leave the arrows usable; only a hard block disables
        // them.
        if (result.getAccess() || AccessControlHelperKt.isNagPaywall(result)) {
            binding.ivForward.setEnabled(true);
            binding.ivForward.setAlpha(1.0f);

            binding.ivBackward.setEnabled(true);
            binding.ivBackward.setAlpha(1.0f);

            binding.clRestricted.clRestricted.setVisibility(View.GONE);
            // A nag result without access shows an upgrade prompt; with access, a non-empty
            // message is shown as a meter notice.
            if (!result.getAccess() && AccessControlHelperKt.isNagPaywall(result)) {
                Paywall.showUpgradeMessage(binding.clRestricted.clRestricted, result, editionId);
            } else if (result.getMessage() != null && !result.getMessage().isEmpty()) {
                Paywall.showMeterMessage(binding.clRestricted.clRestricted, result);
            }
        } else {
            // When blocked, the paywall is shown and the arrows are disabled and dimmed to 30%
            // opacity.
            Paywall.showPaywall(binding.clRestricted.clRestricted, result, editionId);
            binding.ivForward.setEnabled(false);
            binding.ivForward.setAlpha(0.3f);

            binding.ivBackward.setEnabled(false);
            binding.ivBackward.setAlpha(0.3f);
        }
    }

    // Convert Dp to Pixel
    private int dpToPx(float dp) {
        // The scale is the fragment's own density when it uses a custom size, otherwise a fixed
        // factor; the product is truncated, so 10dp at a factor of 2.5 gives 25px.
        return (int) (dp * (getPageDetailFragment() != null && getPageDetailFragment().isCustomSize
                ? getPageDetailFragment().getDensityValue() : 2.775F));
    }

    // Display Popup
    private void displayPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.btn_display_popup, null);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;

        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        // Anchored at the bottom right, 20px from the edge and 80px above the tab bar's top edge.
        popupWindow.showAtLocation(binding.tabLayout, Gravity.BOTTOM | Gravity.RIGHT, 20, binding.tabLayout.getHeight() + 80);

        TextView txtFitToHeight = popupView.findViewById(R.id.txtFitToHeight);
        TextView txtFitToWidth = popupView.findViewById(R.id.txtFitToWidth);
        ImageView imgFitToHeight = popupView.findViewById(R.id.imgFitToHeight);
        ImageView imgFitToWidth = popupView.findViewById(R.id.imgFitToWidth);

        // The fit mode currently stored in Prefs is highlighted in blue.
        if (Prefs.isFitToHeight()) {
            txtFitToHeight.setTextColor(ContextCompat.getColor(this, R.color.blue));
            imgFitToHeight.setColorFilter(ContextCompat.getColor(this, R.color.blue));
        } else {
            txtFitToWidth.setTextColor(ContextCompat.getColor(this, R.color.blue));
            imgFitToWidth.setColorFilter(ContextCompat.getColor(this, R.color.blue));
        }

        txtFitToHeight.setOnClickListener(v -> {
            // The choice is saved before it is applied to the current page, so it persists after
            // the popup is dismissed.
            Prefs.setFitToHeight(true);
            if (getPageDetailFragment() != null) getPageDetailFragment().fitToHeight();
            popupWindow.dismiss();
        });

        txtFitToWidth.setOnClickListener(v -> {
            Prefs.setFitToHeight(false);
            if (getPageDetailFragment() != null) getPageDetailFragment().fitToWidth();
            popupWindow.dismiss();
        });
    }

    @Override
    protected void onDestroy() {
        // The edition is marked as read before the superclass tears the activity down.
        PromptConfig.INSTANCE.setEEditionRead(true);
        super.onDestroy();
    }

    /**
     * Inner class, so it reads the outer pageModelArrayList directly and hands each fragment this
     * activity as its PageTabClickListener.
     */
    public class ImgAdapter extends FragmentStatePagerAdapter {

        private Fragment mCurrentFragment;
        private final PageTabClickListener pageTabClickListener;

        public ImgAdapter(FragmentManager fm, PageTabClickListener pageTabClickListener) {
            // With this behaviour only the visible fragment is resumed, while neighbouring pages
            // stay started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageTabClickListener = pageTabClickListener;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for the page model at this position; the state pager adapter
            // saves and restores fragments as they scroll out of range.
            return PageDetailFragment.newInstance(pageModelArrayList.get(position), pageTabClickListener);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Reads the current list each time, so the count reflects the parsed pages.
            return pageModelArrayList.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the primary fragment, which getPageDetailFragment reads for share, print,
            // crop, segments and fit mode.
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
