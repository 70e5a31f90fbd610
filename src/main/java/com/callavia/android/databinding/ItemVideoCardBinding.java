/*
 * Connects the item_video_card layout to typed fields so callers can reach its views without
 * searching by id. Both inflate methods build the tree from R.layout.item_video_card and pass its
 * root to bind. bind looks up six required children and only then calls the private constructor,
 * so every instance comes from a tree in which each lookup succeeded. getRoot returns the stored
 * root, typed as ConstraintLayout.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;
import com.callavia.android.mediaplayer.VideoPlayerView;

public final class ItemVideoCardBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot with its concrete layout type, so callers need no
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton bBookmark;

  @NonNull
  public final ImageButton bShare;

  @NonNull
  public final ImageView ivBadge;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final VideoPlayerView videoView;

  private ItemVideoCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton bBookmark,
      @NonNull ImageButton bShare, @NonNull ImageView ivBadge, @NonNull TextView tvSource,
      @NonNull TextView tvTitle, @NonNull VideoPlayerView videoView) {
    this.rootView = rootView;
    this.bBookmark = bBookmark;
    this.bShare = bShare;
    this.ivBadge = ivBadge;
    this.tvSource = tvSource;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater creates no layout params for the root, so layout attributes
    // on the root take effect only once some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false builds layout params from the parent and
    // still returns the inflated root. Passing true would return the parent instead, and bind
    // would then search the wrong tree.
    View root = inflater.inflate(R.layout.item_video_card, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // If every lookup succeeds, the return inside the block ends the method, so the code after the
    // block runs only after a break and always reports a missing view.
    missingId: {
      // Lookups run in a fixed order, so when several views are missing, the first one in this
      // order is the one named.
      id = R.id.bBookmark;
      ImageButton bBookmark = ViewBindings.findChildViewById(rootView, id);
      if (bBookmark == null) {
        break missingId;
      }

      id = R.id.bShare;
      ImageButton bShare = ViewBindings.findChildViewById(rootView, id);
      if (bShare == null) {
        break missingId;
      }

      id = R.id.ivBadge;
      ImageView ivBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivBadge == null) {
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

      id = R.id.videoView;
      VideoPlayerView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemVideoCardBinding((ConstraintLayout) rootView, bBookmark, bShare, ivBadge,
          tvSource, tvTitle, videoView);
    }
    // id still holds the value set just before the failed lookup. For example, if only tvSource is
    // missing, the first three lookups pass and the name of R.id.tvSource is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
