/*
 * Binds item_election_table: a ConstraintLayout root holding a divider View, two Guidelines, an
 * ImageView and three TextViews. inflate produces the tree and passes its root to bind. bind
 * locates all seven children by ID under that root, then wraps them and the root in an immutable
 * holder whose public final fields and getRoot are what callers read.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ItemElectionTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * The two Guidelines only position other views, yet they are exposed and required, so bind fails
   * if either is missing.
   */
  @NonNull
  public final Guideline guidelinev1;

  @NonNull
  public final Guideline guidelinev2;

  @NonNull
  public final ImageView ivCandidate;

  @NonNull
  public final TextView tvCandidate;

  @NonNull
  public final TextView tvPercentage;

  @NonNull
  public final TextView tvVotes;

  /**
   * Only bind calls this constructor, so every field is non-null. tvCandidate, tvPercentage and
   * tvVotes share a type, so passing them in the wrong order would compile silently.
   */
  private ItemElectionTableBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull Guideline guidelinev1, @NonNull Guideline guidelinev2,
      @NonNull ImageView ivCandidate, @NonNull TextView tvCandidate,
      @NonNull TextView tvPercentage, @NonNull TextView tvVotes) {
    this.rootView = rootView;
    this.divider = divider;
    this.guidelinev1 = guidelinev1;
    this.guidelinev2 = guidelinev2;
    this.ivCandidate = ivCandidate;
    this.tvCandidate = tvCandidate;
    this.tvPercentage = tvPercentage;
    this.tvVotes = tvVotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemElectionTableBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach give a detached root without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemElectionTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_election_table, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemElectionTableBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If guidelinev2 is absent, divider and guidelinev1 are found and id stays R.id.guidelinev2.
    // The error then names guidelinev2, and the four lookups after it never run.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.guidelinev1;
      Guideline guidelinev1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelinev1 == null) {
        break missingId;
      }

      id = R.id.guidelinev2;
      Guideline guidelinev2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelinev2 == null) {
        break missingId;
      }

      id = R.id.ivCandidate;
      ImageView ivCandidate = ViewBindings.findChildViewById(rootView, id);
      if (ivCandidate == null) {
        break missingId;
      }

      id = R.id.tvCandidate;
      TextView tvCandidate = ViewBindings.findChildViewById(rootView, id);
      if (tvCandidate == null) {
        break missingId;
      }

      id = R.id.tvPercentage;
      TextView tvPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentage == null) {
        break missingId;
      }

      id = R.id.tvVotes;
      TextView tvVotes = ViewBindings.findChildViewById(rootView, id);
      if (tvVotes == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemElectionTableBinding((ConstraintLayout) rootView, divider, guidelinev1,
          guidelinev2, ivCandidate, tvCandidate, tvPercentage, tvVotes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
