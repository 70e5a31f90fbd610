/*
 * Wraps an item_banner_fullscreen_ad layout whose root is a RelativeLayout, and exposes that same
 * root both as getRoot() and as rlBanner. Both inflate overloads end in bind, which only casts the
 * root, so no child lookup can fail here.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callavia.android.R;

public final class ItemBannerFullscreenAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlBanner;

  private ItemBannerFullscreenAdBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlBanner) {
    this.rootView = rootView;
    this.rlBanner = rlBanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerFullscreenAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerFullscreenAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than
    // parent. parent only supplies layout params, and the attach is done by hand below.
    View root = inflater.inflate(R.layout.item_banner_fullscreen_ad, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerFullscreenAdBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root is rejected here with an exception
    // naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout rlBanner = (RelativeLayout) rootView;

    return new ItemBannerFullscreenAdBinding((RelativeLayout) rootView, rlBanner);
  }
}
