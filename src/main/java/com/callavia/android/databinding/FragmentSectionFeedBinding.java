/*
 * Gives typed access to the fragment_section_feed layout: a ConstraintLayout root holding an
 * included feed layout and a RecyclerView. bind finds the include's root by the feed id and wraps
 * it in its own ComponentFeedBinding, so callers reach the feed's views through feed and the list
 * through rvSubSections.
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

public final class FragmentSectionFeedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding rather than a View; its root is the view carrying the id feed in this layout.
   */
  @NonNull
  public final ComponentFeedBinding feed;

  @NonNull
  public final RecyclerView rvSubSections;

  private FragmentSectionFeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComponentFeedBinding feed, @NonNull RecyclerView rvSubSections) {
    this.rootView = rootView;
    this.feed = feed;
    this.rvSubSections = rvSubSections;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSectionFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSectionFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attachToParent true relies on a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_section_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSectionFeedBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.feed;
      View feed = ViewBindings.findChildViewById(rootView, id);
      if (feed == null) {
        break missingId;
      }
      // The include is bound before rvSubSections is looked up, so this nested bind runs even when
      // the later lookup then fails.
      ComponentFeedBinding binding_feed = ComponentFeedBinding.bind(feed);

      id = R.id.rvSubSections;
      RecyclerView rvSubSections = ViewBindings.findChildViewById(rootView, id);
      if (rvSubSections == null) {
        break missingId;
      }

      return new FragmentSectionFeedBinding((ConstraintLayout) rootView, binding_feed,
          rvSubSections);
    }
    // id names whichever of feed or rvSubSections was not found, checked in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
