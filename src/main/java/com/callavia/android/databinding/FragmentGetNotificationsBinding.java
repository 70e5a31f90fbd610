/*
 * Gives typed access to the eight child views of the fragment_get_notifications layout under a
 * ConstraintLayout root. Both inflate overloads end in bind, which resolves the views in field
 * order and stops at the first one that is absent, throwing with its resource name. Otherwise bind
 * builds the binding through the private constructor.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentGetNotificationsBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot; the eight public fields are views found below it, never
   * the root itself.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bSign;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvCtrSubTitle;

  @NonNull
  public final TextView tvCtrTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvTapAllow;

  /**
   * Only bind calls this, after every view has been found, so none of the stored fields is null.
   */
  private FragmentGetNotificationsBinding(@NonNull ConstraintLayout rootView, @NonNull Button bSign,
      @NonNull ImageView ivCover, @NonNull ImageView ivIcon, @NonNull TextView tvCtrSubTitle,
      @NonNull TextView tvCtrTitle, @NonNull TextView tvDescription, @NonNull TextView tvHeader,
      @NonNull TextView tvTapAllow) {
    this.rootView = rootView;
    this.bSign = bSign;
    this.ivCover = ivCover;
    this.ivIcon = ivIcon;
    this.tvCtrSubTitle = tvCtrSubTitle;
    this.tvCtrTitle = tvCtrTitle;
    this.tvDescription = tvDescription;
    this.tvHeader = tvHeader;
    this.tvTapAllow = tvTapAllow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGetNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller must place getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGetNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which bind needs.
    // Attaching, if asked, is done afterwards by addView on the parent, which must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_get_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGetNotificationsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    // Lookups run in the order bSign, ivCover, ivIcon, then the five text views. id is overwritten
    // before each, so after a break it names exactly the view that was null; if ivIcon is missing,
    // the text views are never searched.
    missingId: {
      id = R.id.bSign;
      Button bSign = ViewBindings.findChildViewById(rootView, id);
      if (bSign == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvCtrSubTitle;
      TextView tvCtrSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCtrSubTitle == null) {
        break missingId;
      }

      id = R.id.tvCtrTitle;
      TextView tvCtrTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCtrTitle == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvTapAllow;
      TextView tvTapAllow = ViewBindings.findChildViewById(rootView, id);
      if (tvTapAllow == null) {
        break missingId;
      }

      // The root is cast only once all eight lookups have succeeded; a root that is not a
      // ConstraintLayout then fails with a ClassCastException.
      return new FragmentGetNotificationsBinding((ConstraintLayout) rootView, bSign, ivCover, ivIcon,
          tvCtrSubTitle, tvCtrTitle, tvDescription, tvHeader, tvTapAllow);
    }
    // getResourceName expands the failed id into its full resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
