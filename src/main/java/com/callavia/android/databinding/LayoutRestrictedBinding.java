/*
 * Connects the layout_restricted layout to typed references for its button, fragment container,
 * close icon, texts and shade views. inflate creates the tree from R.layout.layout_restricted and
 * passes its root to bind. bind treats the root itself as clRestricted and searches only for the
 * other seven views. The private constructor receives the root twice, so getRoot and clRestricted
 * return the same object. A missing child ends binding with a NullPointerException naming its
 * resource.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class LayoutRestrictedBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as clRestricted.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bSubscribe;

  /**
   * Not looked up: bind fills it by casting the root, so it always equals getRoot.
   */
  @NonNull
  public final ConstraintLayout clRestricted;

  /**
   * Holds a FragmentContainerView; this class only stores the reference and adds no fragment to
   * it.
   */
  @NonNull
  public final FragmentContainerView fContainer;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvRestrictedDescription;

  @NonNull
  public final TextView tvRestrictedTitle;

  @NonNull
  public final View vRestrictedText;

  @NonNull
  public final View vShade;

  /**
   * Called only from bind, after each searched view has been found. clRestricted comes from the
   * root cast rather than a lookup.
   */
  private LayoutRestrictedBinding(@NonNull ConstraintLayout rootView, @NonNull Button bSubscribe,
      @NonNull ConstraintLayout clRestricted, @NonNull FragmentContainerView fContainer,
      @NonNull ImageView ivClose, @NonNull TextView tvLogin,
      @NonNull TextView tvRestrictedDescription, @NonNull TextView tvRestrictedTitle,
      @NonNull View vRestrictedText, @NonNull View vShade) {
    this.rootView = rootView;
    this.bSubscribe = bSubscribe;
    this.clRestricted = clRestricted;
    this.fContainer = fContainer;
    this.ivClose = ivClose;
    this.tvLogin = tvLogin;
    this.tvRestrictedDescription = tvRestrictedDescription;
    this.tvRestrictedTitle = tvRestrictedTitle;
    this.vRestrictedText = vRestrictedText;
    this.vShade = vShade;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRestrictedBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRestrictedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind. Attaching is done
    // separately below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_restricted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRestrictedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // The return inside this block exits on success; falling out of it happens only through a
    // break, so the code after it always throws.
    missingId: {
      // bSubscribe is searched first, so if it and later views are missing, it is the one
      // reported.
      id = R.id.bSubscribe;
      Button bSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (bSubscribe == null) {
        break missingId;
      }

      // The root stands for clRestricted, so it is cast instead of searched for among the
      // children. This step has no null check and cannot lead to the error path, though a
      // non-ConstraintLayout root throws ClassCastException.
      ConstraintLayout clRestricted = (ConstraintLayout) rootView;

      // id is reassigned only for the searched views, so after a break it can never name
      // clRestricted.
      id = R.id.fContainer;
      FragmentContainerView fContainer = ViewBindings.findChildViewById(rootView, id);
      if (fContainer == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvRestrictedDescription;
      TextView tvRestrictedDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRestrictedDescription == null) {
        break missingId;
      }

      id = R.id.tvRestrictedTitle;
      TextView tvRestrictedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRestrictedTitle == null) {
        break missingId;
      }

      id = R.id.vRestrictedText;
      View vRestrictedText = ViewBindings.findChildViewById(rootView, id);
      if (vRestrictedText == null) {
        break missingId;
      }

      id = R.id.vShade;
      View vShade = ViewBindings.findChildViewById(rootView, id);
      if (vShade == null) {
        break missingId;
      }

      // rootView is passed both as the private root and as clRestricted, which is why the two
      // fields are the same object.
      return new LayoutRestrictedBinding((ConstraintLayout) rootView, bSubscribe, clRestricted,
          fContainer, ivClose, tvLogin, tvRestrictedDescription, tvRestrictedTitle, vRestrictedText,
          vShade);
    }
    // Resolves the id kept from the failed step. For example, if ivClose is missing, bSubscribe
    // and fContainer pass and the name of R.id.ivClose is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
