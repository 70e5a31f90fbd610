/*
 * Connects the layout_indicator_item layout to four typed child references under a FrameLayout
 * root. inflate builds the tree from R.layout.layout_indicator_item and hands the root to bind.
 * bind must find every child before it calls the private constructor, and it throws with the
 * resource name of the first child it cannot find. getRoot returns the FrameLayout.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class LayoutIndicatorItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view that must be attached to a parent for any of the bound
   * children to be shown.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomIndicator;

  /**
   * Typed as a plain View, so only base View methods are available without a cast.
   */
  @NonNull
  public final View clickr;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView tvNoOfPage;

  /**
   * Private, so instances come only from bind, after all four lookups have succeeded.
   */
  private LayoutIndicatorItemBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomIndicator, @NonNull View clickr, @NonNull ImageView logo,
      @NonNull TextView tvNoOfPage) {
    this.rootView = rootView;
    this.bottomIndicator = bottomIndicator;
    this.clickr = clickr;
    this.logo = logo;
    this.tvNoOfPage = tvNoOfPage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIndicatorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIndicatorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, is what gets returned and
    // bound. A parent still lends its layout params, and addView then attaches the root when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_indicator_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIndicatorItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The lookup order is bottom_indicator, clickr, logo, tvNoOfPage; when several are missing,
    // the earliest one is reported.
    missingId: {
      id = R.id.bottom_indicator;
      LinearLayout bottomIndicator = ViewBindings.findChildViewById(rootView, id);
      if (bottomIndicator == null) {
        break missingId;
      }

      id = R.id.clickr;
      View clickr = ViewBindings.findChildViewById(rootView, id);
      if (clickr == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tvNoOfPage;
      TextView tvNoOfPage = ViewBindings.findChildViewById(rootView, id);
      if (tvNoOfPage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other type throws
      // ClassCastException.
      return new LayoutIndicatorItemBinding((FrameLayout) rootView, bottomIndicator, clickr, logo,
          tvNoOfPage);
    }
    // id is the last one assigned before the break. For example, if logo is absent,
    // bottom_indicator and clickr pass and R.id.logo is named in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
