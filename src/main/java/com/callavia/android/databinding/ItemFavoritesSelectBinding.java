/*
 * Binds item_favorites_select, a ConstraintLayout root with a Button bAdd, a TextView tvTopic and
 * a plain View vDivider. inflate builds the tree, and bind resolves the three children by ID in
 * that order. bind returns a holder of non-null views or throws for the first missing one.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ItemFavoritesSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bAdd;

  @NonNull
  public final TextView tvTopic;

  /**
   * Typed as View, so any view class with this ID satisfies bind.
   */
  @NonNull
  public final View vDivider;

  private ItemFavoritesSelectBinding(@NonNull ConstraintLayout rootView, @NonNull Button bAdd,
      @NonNull TextView tvTopic, @NonNull View vDivider) {
    this.rootView = rootView;
    this.bAdd = bAdd;
    this.tvTopic = tvTopic;
    this.vDivider = vDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoritesSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoritesSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout root as the returned view, since bind must receive that root rather
    // than parent.
    View root = inflater.inflate(R.layout.item_favorites_select, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoritesSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If vDivider is missing, bAdd and tvTopic are found and id remains R.id.vDivider, so the
    // exception names vDivider.
    missingId: {
      id = R.id.bAdd;
      Button bAdd = ViewBindings.findChildViewById(rootView, id);
      if (bAdd == null) {
        break missingId;
      }

      id = R.id.tvTopic;
      TextView tvTopic = ViewBindings.findChildViewById(rootView, id);
      if (tvTopic == null) {
        break missingId;
      }

      id = R.id.vDivider;
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a ConstraintLayout throws ClassCastException
      // even after all children were found.
      return new ItemFavoritesSelectBinding((ConstraintLayout) rootView, bAdd, tvTopic, vDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
