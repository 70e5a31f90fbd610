/*
 * Binds item_elections_related, whose root is a MaterialCardView holding one TextView. bind stores
 * the root in both rootView and mcvMain and looks up tvTitle beneath it, throwing if it is absent.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.callavia.android.R;

public final class ItemElectionsRelatedBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This is the same object as the root view, which getRoot also returns.
   */
  @NonNull
  public final MaterialCardView mcvMain;

  @NonNull
  public final TextView tvTitle;

  private ItemElectionsRelatedBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView mcvMain, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.mcvMain = mcvMain;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemElectionsRelatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemElectionsRelatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_elections_related, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemElectionsRelatedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is taken by cast rather than by lookup, because findChildViewById only searches
      // below the root and would never match it. A root that is not a MaterialCardView throws
      // ClassCastException here, before any ID is checked.
      MaterialCardView mcvMain = (MaterialCardView) rootView;

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemElectionsRelatedBinding((MaterialCardView) rootView, mcvMain, tvTitle);
    }
    // Only one lookup can fail, so id can only be R.id.tvTitle here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
