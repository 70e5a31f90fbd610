/*
 * Binds the article history fragment's layout: a list, a clear action, an empty-list text and the
 * root layout. inflate loads R.layout.fragment_article_history and passes the root to bind. bind
 * takes clMain from the root itself and looks up the other three views by id. The first missing id
 * ends in a NullPointerException naming it.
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

public final class FragmentArticleHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object that getRoot() returns, because bind assigns the root view to it
   * instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvEmptyList;

  private FragmentArticleHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMain, @NonNull RecyclerView rvHistory, @NonNull TextView tvClear,
      @NonNull TextView tvEmptyList) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.rvHistory = rvHistory;
    this.tvClear = tvClear;
    this.tvEmptyList = tvEmptyList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params on the root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the returned view is the ConstraintLayout root that bind
    // expects.
    View root = inflater.inflate(R.layout.fragment_article_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleHistoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of another type throws ClassCastException even
      // when every child id is present; no id is read for clMain, so it can never trigger the
      // missing-view message.
      ConstraintLayout clMain = (ConstraintLayout) rootView;

      // From here the checks run in order; if only tvEmptyList is missing, rvHistory and tvClear
      // are found and the message names tvEmptyList.
      id = R.id.rvHistory;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvEmptyList;
      TextView tvEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyList == null) {
        break missingId;
      }

      // rootView is cast again here and passed twice, once as the private root and once as clMain.
      return new FragmentArticleHistoryBinding((ConstraintLayout) rootView, clMain, rvHistory,
          tvClear, tvEmptyList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
