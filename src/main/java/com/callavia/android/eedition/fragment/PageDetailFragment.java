/*
 * Shows one e-edition page as an image with tappable overlays for the page's segments. newInstance
 * stores the page model and listener. The view adds a placeholder image as the layout's sole child
 * at a fixed 800x1620 size, then fetches the page detail. On success the container is resized by
 * fitToHeight or fitToWidth, each of which clears and redraws the overlays, and Picasso then loads
 * the page bitmap into the image. Overlays are RelativeLayout children tagged with their segment's
 * uuid and state. isDraw keeps drawSegment from drawing twice; a repeat call instead tells the
 * listener onUnSelectedTab.
 */
package com.callavia.android.eedition.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.base.OpenAssetUtils;
import com.callavia.android.config.AppConfig;
import com.callavia.android.customviews.DoubleClickListener;
import com.callavia.android.customviews.PageTabClickListener;
import com.callavia.android.databinding.FragmentPageDetailBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.eedition.model.PageDetail;
import com.callavia.android.eedition.model.PageModel;
import com.callavia.android.eedition.model.Region;
import com.callavia.android.eedition.model.Segment;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Utility;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PageDetailFragment extends Fragment {

    /**
     * Set only through newInstance.
     */
    private PageTabClickListener pageTabClickListener;
    public FragmentPageDetailBinding binding;
    /**
     * The page image, which drawSegment expects to be the layout's only child before it draws.
     */
    private ImageView imageView;
    /**
     * Null until the page request succeeds; fitToHeight and fitToWidth return early while it is
     * null.
     */
    public PageDetail pageDetail;
    private PageModel pageModel;
    /**
     * Percent growth over the base size, computed in fitToWidth and read only by drawSegment's
     * tablet fit-to-width branch; null until fitToWidth runs.
     */
    private Double heightDifference;
    private Double widthDifference;
    /**
     * True once overlays have been drawn; removeSegment resets it.
     */
    private boolean isDraw = false;
    /**
     * Set true by fitToWidth when the scaled page is not larger than 800x1620 on both sides;
     * nothing in this class sets it back to false.
     */
    public boolean isCustomSize = false;

    /**
     * Fields are assigned directly rather than through arguments, so a fragment recreated by the
     * system has a null pageModel and onViewCreated loads nothing.
     */
    public static PageDetailFragment newInstance(PageModel pageModel, PageTabClickListener mPageTabClickListener) {
        PageDetailFragment pageDetailFragment = new PageDetailFragment();
        pageDetailFragment.pageModel = pageModel;
        pageDetailFragment.pageTabClickListener = mPageTabClickListener;
        return pageDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentPageDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.default_image);

        // Base size in pixels before any page data, the same 800-wide base that fitToWidth
        // measures small pages against.
        binding.imageViewLayout.getLayoutParams().height = 1620;
        binding.imageViewLayout.getLayoutParams().width = 800;

        // The image becomes child 0; drawSegment only draws while the child count is exactly 1.
        binding.imageViewLayout.addView(imageView);
        binding.imageViewLayout.requestLayout();

        // Single and double taps on the page are forwarded to the listener when one is set.
        imageView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onSingleClick() {
                if (pageTabClickListener != null) {
                    pageTabClickListener.onSingleClicked();
                }
            }

            @Override
            public void onDoubleClick() {
                if (pageTabClickListener != null) {
                    pageTabClickListener.onDoubleClicked();
                }
            }
        });

        if (pageModel != null) {
            loadPageData(pageModel.getId());
        }
    }

    private void loadPageData(String pageId) {
        AnalyticsCollector.sendScreenEvent("Page "+ pageModel.getPage());
        AnalyticsCollector.sendSegmentScreenEvent("Page "+ pageModel.getPage());
        APIService.getPageData(pageId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A response arriving after the fragment has detached is dropped, because
                // requireActivity below would throw.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new GsonBuilder().create();
                pageDetail = gson.fromJson(String.valueOf(response), PageDetail.class);

                // Without resources there is no size or image to use, so only the spinner is
                // hidden.
                if (pageDetail.getResources() == null) {
                    binding.progressBar.setVisibility(View.GONE);
                } else {
                    // Tablets follow the saved fit preference and phones always fit to height;
                    // overlays are drawn here, before the bitmap arrives.
                    if (Utility.isTablet(requireActivity())) {
                        if (Prefs.isFitToHeight()) {
                            fitToHeight();
                        } else {
                            fitToWidth();
                        }
                    } else {
                        fitToHeight();
                    }

                    String imageUrl;
                    // Prefers the resource image URL and falls back to the page model's preview
                    // when it is empty.
                    if (!pageDetail.getResources().getImageUrl().equalsIgnoreCase("")) {
                        imageUrl = pageDetail.getResources().getImageUrl();
                    } else {
                        imageUrl = pageModel.getPreview();
                    }
                    if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
                        // Loads into the target field rather than a local, since Picasso holds
                        // targets only weakly.
                        Picasso.get().load(imageUrl).into(target);
                    } else {
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                binding.progressBar.setVisibility(View.GONE);

                Log.d("TAG", throwable.toString());
            }
        });
    }

    /**
     * Draws overlays only when the image is the sole child and none are drawn yet. isDraw becomes
     * true even for a page with no segments, so any later call skips to onUnSelectedTab until
     * removeSegment runs.
     */
    public void drawSegment() {
        if (getContext() == null) {
            return;
        }
        if (binding.imageViewLayout.getChildCount() == 1 && !isDraw) {
            if (pageDetail != null) {
                if (pageDetail.getSegments() != null && pageDetail.getSegments().size() > 0) {
                    for (int i = 0; i < pageDetail.getSegments().size(); i++) {

                        Segment segment = pageDetail.getSegments().get(i);

                        for (int j = 0; j < segment.getRegions().size(); j++) {
                            Region region = segment.getRegions().get(j);
                            RelativeLayout rl = new RelativeLayout(requireContext());
                            RelativeLayout.LayoutParams layoutParams;
                            // Phones, and tablets fitting to height, place regions at their raw
                            // coordinates.
                            if (Utility.isTablet(requireActivity())) {
                                if (Prefs.isFitToHeight()) {
                                    layoutParams = new RelativeLayout.LayoutParams(region.getWidth(), region.getHeight());
                                    layoutParams.setMargins(region.getLeft(), region.getTop(),
                                            0, 0);
                                } else {
                                    // Regions grow by the percentages from fitToWidth, truncated
                                    // to whole percent. With widthDifference 35, a region 100 wide
                                    // at left 20 becomes 135 wide at left 27.
                                    layoutParams = new RelativeLayout.LayoutParams(region.getWidth() + (region.getWidth() * widthDifference.intValue() / 100),
                                            region.getHeight() + (region.getHeight() * heightDifference.intValue() / 100));
                                    layoutParams.setMargins(region.getLeft() + (region.getLeft() * widthDifference.intValue() / 100),
                                            region.getTop() + (region.getTop() * heightDifference.intValue() / 100),
                                            0, 0);
                                }
                            } else {
                                layoutParams = new RelativeLayout.LayoutParams(region.getWidth(), region.getHeight());
                                layoutParams.setMargins(region.getLeft(), region.getTop(),
                                        0, 0);
                            }

                            rl.setLayoutParams(layoutParams);
                            // Each overlay mutates its own drawable so stroke changes stay local;
                            // a transparent stroke means not highlighted.
                            rl.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.rl_bg));
                            GradientDrawable shape = (GradientDrawable) rl.getBackground();
                            shape.mutate();
                            shape.setStroke(2, Color.TRANSPARENT);
                            // The untagged slot holds the segment uuid, used on tap to open the
                            // article or identify the segment to crop. Each overlay starts
                            // unhighlighted.
                            rl.setTag(segment.getUuid());
                            rl.setTag(R.string.is_enable_tag, false);
                            // "cutout" is matched case-insensitively and "image" exactly. Both are
                            // treated as non-articles and carry their region for cropping; every
                            // other type, including a null one, counts as an article.
                            if (segment.getType() != null && (segment.getType().equalsIgnoreCase("cutout") || segment.getType().equals("image"))) {
                                rl.setTag(R.string.article_tag, false);
                                rl.setTag(R.string.region_tag, region);
                            } else {
                                rl.setTag(R.string.article_tag, true);
                            }

                            // Adds the corner icon, then puts the overlay on the layout above the
                            // page image and wires its taps.
                            rl.addView(addIcon());
                            binding.imageViewLayout.addView(rl);
                            setClickListener(rl);
                        }
                    }
                }
            }
            isDraw = true;
        } else {
            pageTabClickListener.onUnSelectedTab();
        }
    }

    /**
     * A 50x50 pixel triangle at the overlay's top right, tinted and 30% opaque; it is disabled and
     * not clickable so taps reach the overlay.
     */
    private ImageView addIcon() {
        ImageView imageView = new ImageView(requireContext());
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(50, 50);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(iconLayoutParams);
        imageView.setClickable(false);
        imageView.setEnabled(false);
        imageView.setImageResource(R.drawable.triangle_top_icon);
        imageView.setColorFilter(Color.parseColor("#4175AA"));
        imageView.setAlpha(0.3f);
        return imageView;
    }

    // Removes every segment overlay, keeping only the page image
    public void removeSegment() {
        // Removing a child shifts indices, so each removal restarts the scan. The loop ends when a
        // full pass finds only ImageViews, so the page image stays and icons leave with their
        // overlays.
        boolean done = false;
        while (!done) {
            boolean ok = true;
            int count = binding.imageViewLayout.getChildCount();
            for (int i = 0; i < count; i++) {

                View view = binding.imageViewLayout.getChildAt(i);
                if (!(view instanceof ImageView)) {
                    binding.imageViewLayout.removeView(view);
                    ok = false;
                    break;
                }
            }
            if (ok)
                done = true;
        }
        // Lets the next drawSegment call draw again.
        isDraw = false;
    }

    /**
     * First tap outlines the overlay in the accent color and marks it enabled. A second tap opens
     * the article by uuid, or for a cutout or image asks the listener for a crop dialog, then
     * clears the outline and state.
     */
    private void setClickListener(RelativeLayout relativeLayout) {
        relativeLayout.setOnClickListener(view -> {
            GradientDrawable shape = (GradientDrawable) relativeLayout.getBackground();
            shape.mutate();
            boolean isEnable = (boolean) relativeLayout.getTag(R.string.is_enable_tag);

            if (isEnable) {
                boolean isArticle = (boolean) relativeLayout.getTag(R.string.article_tag);

                if (isArticle) {
                    OpenAssetUtils.openAsset(requireContext(), relativeLayout.getTag().toString(),
                            "article", "e_edition");
                } else {
                    pageTabClickListener.onShowCropDialog(pageDetail, relativeLayout.getTag().toString());
                }
                shape.setStroke(2, Color.TRANSPARENT);
                relativeLayout.setTag(R.string.is_enable_tag, false);
            } else {
                shape.setStroke(2, AppConfig.INSTANCE.getDefaultAccentColor());
                relativeLayout.setTag(R.string.is_enable_tag, true);
            }
        });
    }


    /**
     * After the bitmap is shown, the listener learns whether the page has segments, and so whether
     * its tab item should show.
     */
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
            binding.progressBar.setVisibility(View.GONE);
            if (pageDetail != null && pageDetail.getSegments() != null && pageDetail.getSegments().size() > 0) {
                pageTabClickListener.onHideShowTabItem(true);
            } else {
                pageTabClickListener.onHideShowTabItem(false);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            binding.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public void fitToHeight() {
        if (pageDetail == null) {
            return;
        }
        // Both sides become 36% of the page size: a 4500-high, 2500-wide page gives a 1620x900
        // container.
        int scaledHeight = (int) (pageDetail.getResources().getHeight() * 0.36f);
        int scaledWidth = (int) (pageDetail.getResources().getWidth() * 0.36f);
        binding.imageViewLayout.getLayoutParams().height = scaledHeight;
        binding.imageViewLayout.getLayoutParams().width = scaledWidth;
        binding.imageViewLayout.requestLayout();

        removeSegment();
        drawSegment();
    }

    /**
     * Width becomes the screen width and height keeps the page's aspect ratio. A 5000x2500 page
     * scales to 1800x900, and on a 1200 screen the height is 2400.
     */
    public void fitToWidth() {
        if (pageDetail == null) {
            return;
        }
        int scaledHeight = (int) (pageDetail.getResources().getHeight() * 0.36f);
        int scaledWidth = (int) (pageDetail.getResources().getWidth() * 0.36f);
        binding.imageViewLayout.getLayoutParams().height = (int) ((float) getScreenWidth() * ((float) scaledHeight / (float) scaledWidth));
        binding.imageViewLayout.getLayoutParams().width = getScreenWidth();
        binding.imageViewLayout.requestLayout();

        int resultHeight = (int) ((float) getScreenWidth() * ((float) scaledHeight / (float) scaledWidth));
        int resultWidth = getScreenWidth();
        // Height the page would have at the 800 base width.
        int modifyScaledHeight = (int) (((float) scaledHeight / (float) scaledWidth) * 800f);

        // Percentage growth over the base size, used to scale segment regions
        if ((scaledHeight > 1620 && scaledWidth > 800)) {
            // In the 1800x900 example on a 1200 screen, both differences are (2400-1800)/1800 and
            // (1200-900)/900, about 33.3 percent.
            heightDifference = ((double) (resultHeight - scaledHeight) / (double) (scaledHeight)) * 100;
            widthDifference = ((double) (resultWidth - scaledWidth) / (double) (scaledWidth)) * 100;
        } else {
            isCustomSize = true;
            // A 2000x1000 page scales to 720x360, so modifyScaledHeight is 1600. On a 1200 screen
            // the height is 2400, and both differences are 50 percent.
            heightDifference = ((double) (resultHeight - modifyScaledHeight) / (double) (modifyScaledHeight)) * 100;
            widthDifference = ((double) (resultWidth - 800) / (double) (800)) * 100;
        }

        removeSegment();
        drawSegment();
    }


    public float getDensityValue() {
        // Page height divided by 1623 in float, so a height of 3246 gives 2.0.
        return pageDetail.getResources().getHeight() / 1623f;
    }

    public static int getScreenWidth() {
        // Width of the whole display in pixels from the system resources, not this fragment's view
        // width.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
