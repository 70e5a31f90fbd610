/*
 * Binds item_election_progress, a ConstraintLayout root with two plain Views, barBackground and
 * barFilled, and two TextViews, tvTitle and tvVotes. inflate creates the tree, and bind looks up
 * each child under the root, returning the holder only when all four exist.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ItemElectionProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as View, so the layout may use any view class here, because bind casts to nothing more
   * specific.
   */
  @NonNull
  public final View barBackground;

  @NonNull
  public final View barFilled;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVotes;

  private ItemElectionProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull View barBackground, @NonNull View barFilled, @NonNull TextView tvTitle,
      @NonNull TextView tvVotes) {
    this.rootView = rootView;
    this.barBackground = barBackground;
    this.barFilled = barFilled;
    this.tvTitle = tvTitle;
    this.tvVotes = tvVotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemElectionProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemElectionProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With true, inflate would return parent. bind would then search parent's children and cast
    // parent to ConstraintLayout.
    View root = inflater.inflate(R.layout.item_election_progress, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemElectionProgressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go barBackground, barFilled, tvTitle, tvVotes. A layout lacking barFilled fails at
    // the second step, the message names barFilled, and tvTitle and tvVotes are never searched.
    missingId: {
      id = R.id.barBackground;
      View barBackground = ViewBindings.findChildViewById(rootView, id);
      if (barBackground == null) {
        break missingId;
      }

      id = R.id.barFilled;
      View barFilled = ViewBindings.findChildViewById(rootView, id);
      if (barFilled == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVotes;
      TextView tvVotes = ViewBindings.findChildViewById(rootView, id);
      if (tvVotes == null) {
        break missingId;
      }

      return new ItemElectionProgressBinding((ConstraintLayout) rootView, barBackground, barFilled,
          tvTitle, tvVotes);
    }
    // The int id becomes a package:id/name string, so the error names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
