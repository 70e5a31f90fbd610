/*
 * Binds the fragment_home layout by finding the included feed view and wrapping it in its own
 * ComponentFeedBinding, then finding the topics RecyclerView. If either id is absent, it throws
 * with the resource name of the first one missing.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a view, so callers reach the feed's views through it.
   */
  @NonNull
  public final ComponentFeedBinding feed;

  @NonNull
  public final RecyclerView rvTopics;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComponentFeedBinding feed, @NonNull RecyclerView rvTopics) {
    this.rootView = rootView;
    this.feed = feed;
    this.rvTopics = rvTopics;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.feed;
      View feed = ViewBindings.findChildViewById(rootView, id);
      if (feed == null) {
        break missingId;
      }
      // The found view goes to ComponentFeedBinding.bind before rvTopics is looked up. An
      // exception thrown there is not caught here and propagates unchanged, without the
      // missing-view message below.
      ComponentFeedBinding binding_feed = ComponentFeedBinding.bind(feed);

      id = R.id.rvTopics;
      RecyclerView rvTopics = ViewBindings.findChildViewById(rootView, id);
      if (rvTopics == null) {
        break missingId;
      }

      // Stores the nested binding, not the raw feed view.
      return new FragmentHomeBinding((ConstraintLayout) rootView, binding_feed, rvTopics);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
