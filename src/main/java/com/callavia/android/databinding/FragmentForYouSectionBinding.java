/*
 * Binds the fragment_for_you_section layout, whose root is a ConstraintLayout, to typed fields for
 * its progress bar, list and title. inflate builds the tree and calls bind, which checks the three
 * child lookups in order and throws naming the first one that is absent.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentForYouSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root: bind assigns it from the cast root, so clMain and getRoot() return
   * one view.
   */
  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvSection;

  @NonNull
  public final TextView tvTitle;

  private FragmentForYouSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMain, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvSection, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.progressBar = progressBar;
    this.rvSection = rvSection;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForYouSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForYouSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root rather than the parent; attaching is done
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_for_you_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForYouSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    // A null from any lookup breaks out with id still holding that lookup's id; if rvSection is
    // missing, id is R.id.rvSection and tvTitle is never searched.
    missingId: {
      // clMain is the root itself, so it is cast instead of looked up, since findChildViewById
      // searches only below the root. A root of another type fails here with a ClassCastException
      // before any lookup.
      ConstraintLayout clMain = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvSection;
      RecyclerView rvSection = ViewBindings.findChildViewById(rootView, id);
      if (rvSection == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentForYouSectionBinding((ConstraintLayout) rootView, clMain, progressBar,
          rvSection, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
