/*
 * Connects the recent_row layout, with a ConstraintLayout root, to a TopCropImageView, a
 * MaterialCardView and a date TextView. inflate builds the tree from R.layout.recent_row and
 * passes the root to bind. bind searches for the three children in a fixed order and calls the
 * private constructor only when all are present. Otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.callavia.android.R;
import com.callavia.android.customviews.TopCropImageView;

public final class RecentRowBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held with its TopCropImageView type, so that class's own methods can be called without a cast.
   */
  @NonNull
  public final TopCropImageView ivThumbnail;

  @NonNull
  public final MaterialCardView materialCardView;

  @NonNull
  public final TextView tvDate;

  /**
   * Private; bind is the only caller and passes it only non-null views.
   */
  private RecentRowBinding(@NonNull ConstraintLayout rootView, @NonNull TopCropImageView ivThumbnail,
      @NonNull MaterialCardView materialCardView, @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.materialCardView = materialCardView;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container until it is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the row root, not the parent, is returned for bind. addView
    // below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recent_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Order is iv_thumbnail, materialCardView, tv_date; the first missing one in that order is
    // reported.
    missingId: {
      id = R.id.iv_thumbnail;
      TopCropImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.materialCardView;
      MaterialCardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new RecentRowBinding((ConstraintLayout) rootView, ivThumbnail, materialCardView,
          tvDate);
    }
    // id is whatever was set before the break. For example, if materialCardView is missing,
    // iv_thumbnail passed and R.id.materialCardView is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
