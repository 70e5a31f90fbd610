/*
 * Connects the row_followed_authors layout, with a ConstraintLayout root, to a RecyclerView and a
 * heading TextView. inflate builds the tree from R.layout.row_followed_authors and passes the root
 * to bind. bind finds both children before calling the private constructor, or throws a
 * NullPointerException naming the first missing id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class RowFollowedAuthorsBinding implements ViewBinding {
  /**
   * Returned by getRoot with its ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only stored here; this class sets no adapter or layout manager on the RecyclerView, so the
   * caller must.
   */
  @NonNull
  public final RecyclerView rvFollowedAuthors;

  @NonNull
  public final TextView tvFollowedAuthors;

  /**
   * Private, so instances come only from bind after both lookups succeed.
   */
  private RowFollowedAuthorsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvFollowedAuthors, @NonNull TextView tvFollowedAuthors) {
    this.rootView = rootView;
    this.rvFollowedAuthors = rvFollowedAuthors;
    this.tvFollowedAuthors = tvFollowedAuthors;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFollowedAuthorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params wait until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFollowedAuthorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root is returned for bind. addView below requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_followed_authors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowFollowedAuthorsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // rvFollowedAuthors is searched before tvFollowedAuthors, so it is the one reported if both
    // are missing.
    missingId: {
      id = R.id.rvFollowedAuthors;
      RecyclerView rvFollowedAuthors = ViewBindings.findChildViewById(rootView, id);
      if (rvFollowedAuthors == null) {
        break missingId;
      }

      id = R.id.tvFollowedAuthors;
      TextView tvFollowedAuthors = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowedAuthors == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new RowFollowedAuthorsBinding((ConstraintLayout) rootView, rvFollowedAuthors,
          tvFollowedAuthors);
    }
    // id is the one set before the break. For example, if only tvFollowedAuthors is absent, the
    // RecyclerView lookup passes and R.id.tvFollowedAuthors is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
