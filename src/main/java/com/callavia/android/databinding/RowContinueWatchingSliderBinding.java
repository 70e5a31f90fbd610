/*
 * Connects the row_continue_watching_slider layout, whose root is a MaterialCardView, to two
 * ShapeableImageViews, a ProgressBar and two TextViews. inflate builds the tree from
 * R.layout.row_continue_watching_slider and passes the root to bind. bind looks the five children
 * up in a fixed order and calls the private constructor only when all are found. Otherwise it
 * throws with the resource name of the first missing one. getRoot returns the card itself.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.callavia.android.R;

public final class RowContinueWatchingSliderBinding implements ViewBinding {
  /**
   * The root is the card view itself, so getRoot returns a MaterialCardView rather than a plain
   * layout.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * ivPlay and ivThumbnail share a type, so the field or id decides which image view is meant, not
   * the type.
   */
  @NonNull
  public final ShapeableImageView ivPlay;

  @NonNull
  public final ShapeableImageView ivThumbnail;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after all five lookups have returned non-null.
   */
  private RowContinueWatchingSliderBinding(@NonNull MaterialCardView rootView,
      @NonNull ShapeableImageView ivPlay, @NonNull ShapeableImageView ivThumbnail,
      @NonNull ProgressBar progressBar, @NonNull TextView tvSource, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivPlay = ivPlay;
    this.ivThumbnail = ivThumbnail;
    this.progressBar = progressBar;
    this.tvSource = tvSource;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowContinueWatchingSliderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the card's own layout params are not applied until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowContinueWatchingSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the card, not the parent, is returned and bound. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.row_continue_watching_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowContinueWatchingSliderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The return inside the block ends the method on success; reaching the lines after it means a
    // break occurred.
    missingId: {
      // Order is ivPlay, ivThumbnail, progressBar, tvSource, tvTitle; when several are missing,
      // the earliest is reported.
      id = R.id.ivPlay;
      ShapeableImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.ivThumbnail;
      ShapeableImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView; any other type throws
      // ClassCastException.
      return new RowContinueWatchingSliderBinding((MaterialCardView) rootView, ivPlay, ivThumbnail,
          progressBar, tvSource, tvTitle);
    }
    // id names the failed step. For example, if progressBar and tvTitle are both missing, the
    // break happens at progressBar and only R.id.progressBar is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
