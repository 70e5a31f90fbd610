/*
 * Maps the election detail screen's view tree to typed fields, including nested ConstraintLayouts,
 * image views from the Material and CircleImageView libraries, and a progress bar. inflate loads
 * R.layout.election_detail_activity and passes the root to bind. bind finds each of the 12
 * children in declaration order and builds an immutable binding only when all are present. The
 * first missing id becomes a NullPointerException whose message carries that id's resource name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.callavia.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ElectionDetailActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested layouts are found by id like any other child, so their own children are reachable both
   * through these fields and through their parents.
   */
  @NonNull
  public final ConstraintLayout clCandidate;

  @NonNull
  public final ConstraintLayout clHorizontal;

  @NonNull
  public final ConstraintLayout clVertical;

  /**
   * Declared as View, so any view class under R.id.divider satisfies bind.
   */
  @NonNull
  public final View divider;

  /**
   * Must be a CircleImageView in the layout; a plain ImageView with this id makes the assignment
   * in bind throw ClassCastException.
   */
  @NonNull
  public final CircleImageView ivCandidate;

  @NonNull
  public final ImageView ivHorizontal;

  /**
   * ShapeableImageView from the Material library, so the layout must use that class here while
   * ivHorizontal may be any ImageView.
   */
  @NonNull
  public final ShapeableImageView ivVertical;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvCandidateName;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHorizontalTitle;

  @NonNull
  public final TextView tvVerticalTitle;

  /**
   * Private so that every instance comes from bind with all 12 children already checked non-null.
   */
  private ElectionDetailActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCandidate, @NonNull ConstraintLayout clHorizontal,
      @NonNull ConstraintLayout clVertical, @NonNull View divider,
      @NonNull CircleImageView ivCandidate, @NonNull ImageView ivHorizontal,
      @NonNull ShapeableImageView ivVertical, @NonNull ProgressBar progressBar,
      @NonNull TextView tvCandidateName, @NonNull TextView tvDescription,
      @NonNull TextView tvHorizontalTitle, @NonNull TextView tvVerticalTitle) {
    this.rootView = rootView;
    this.clCandidate = clCandidate;
    this.clHorizontal = clHorizontal;
    this.clVertical = clVertical;
    this.divider = divider;
    this.ivCandidate = ivCandidate;
    this.ivHorizontal = ivHorizontal;
    this.ivVertical = ivVertical;
    this.progressBar = progressBar;
    this.tvCandidateName = tvCandidateName;
    this.tvDescription = tvDescription;
    this.tvHorizontalTitle = tvHorizontalTitle;
    this.tvVerticalTitle = tvVerticalTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElectionDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so layout params declared on the root are not kept.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElectionDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root instead of the parent because attachToRoot is false; the parent,
    // if any, only shapes layout params.
    View root = inflater.inflate(R.layout.election_detail_activity, parent, false);
    if (attachToParent) {
      // Attaches manually after inflating, which requires a non-null parent whenever
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElectionDetailActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.clCandidate;
      ConstraintLayout clCandidate = ViewBindings.findChildViewById(rootView, id);
      if (clCandidate == null) {
        break missingId;
      }

      id = R.id.clHorizontal;
      ConstraintLayout clHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (clHorizontal == null) {
        break missingId;
      }

      id = R.id.clVertical;
      ConstraintLayout clVertical = ViewBindings.findChildViewById(rootView, id);
      if (clVertical == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivCandidate;
      CircleImageView ivCandidate = ViewBindings.findChildViewById(rootView, id);
      if (ivCandidate == null) {
        break missingId;
      }

      id = R.id.ivHorizontal;
      ImageView ivHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (ivHorizontal == null) {
        break missingId;
      }

      id = R.id.ivVertical;
      ShapeableImageView ivVertical = ViewBindings.findChildViewById(rootView, id);
      if (ivVertical == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvCandidateName;
      TextView tvCandidateName = ViewBindings.findChildViewById(rootView, id);
      if (tvCandidateName == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvHorizontalTitle;
      TextView tvHorizontalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHorizontalTitle == null) {
        break missingId;
      }

      id = R.id.tvVerticalTitle;
      TextView tvVerticalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVerticalTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after every lookup has succeeded, so a wrong root
      // type is reported only when no child is missing.
      return new ElectionDetailActivityBinding((ConstraintLayout) rootView, clCandidate,
          clHorizontal, clVertical, divider, ivCandidate, ivHorizontal, ivVertical, progressBar,
          tvCandidateName, tvDescription, tvHorizontalTitle, tvVerticalTitle);
    }
    // Turns the numeric id into a readable package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
