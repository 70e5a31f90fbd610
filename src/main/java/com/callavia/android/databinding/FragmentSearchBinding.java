/*
 * Gives typed access to the views of the fragment_search layout, whose ConstraintLayout root is
 * also exposed as clMain. The inflate overloads inflate the layout and hand it to bind. bind looks
 * up the eight child ids in a fixed order and either constructs the holder or throws on the first
 * id it cannot find. The fields are final, so the holder keeps exactly the views found at bind
 * time.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the private root; bind gets it by casting the root, not by a lookup.
   */
  @NonNull
  public final ConstraintLayout clMain;

  /**
   * Typed as plain View, so a view of any class carrying this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivFilters;

  @NonNull
  public final ImageView ivSpeak;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvAssetTypes;

  @NonNull
  public final RecyclerView rvSearchItems;

  /**
   * The AppCompat SearchView. The layout's widget must be this class or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView tvCount;

  private FragmentSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMain, @NonNull View divider, @NonNull ImageView ivFilters,
      @NonNull ImageView ivSpeak, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvAssetTypes, @NonNull RecyclerView rvSearchItems,
      @NonNull SearchView searchView, @NonNull TextView tvCount) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.divider = divider;
    this.ivFilters = ivFilters;
    this.ivSpeak = ivSpeak;
    this.progressBar = progressBar;
    this.rvAssetTypes = rvAssetTypes;
    this.rvSearchItems = rvSearchItems;
    this.searchView = searchView;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is inflated without container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; attaching happens below with addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // findChildViewById skips the root, so clMain is taken by casting the root. This step sets
      // no id, so a wrong root class surfaces as ClassCastException here instead of the
      // missing-view error.
      ConstraintLayout clMain = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivFilters;
      ImageView ivFilters = ViewBindings.findChildViewById(rootView, id);
      if (ivFilters == null) {
        break missingId;
      }

      id = R.id.ivSpeak;
      ImageView ivSpeak = ViewBindings.findChildViewById(rootView, id);
      if (ivSpeak == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvAssetTypes;
      RecyclerView rvAssetTypes = ViewBindings.findChildViewById(rootView, id);
      if (rvAssetTypes == null) {
        break missingId;
      }

      id = R.id.rvSearchItems;
      RecyclerView rvSearchItems = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchItems == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      return new FragmentSearchBinding((ConstraintLayout) rootView, clMain, divider, ivFilters,
          ivSpeak, progressBar, rvAssetTypes, rvSearchItems, searchView, tvCount);
    }
    // Reached only through a break taken right after id was set to the failed lookup's id. For
    // example, a layout without tvCount breaks after id = R.id.tvCount, and that id's resource
    // name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
