/*
 * Gives typed access to the views of the fragment_reading_experience layout, whose root is a
 * NestedScrollView. Both inflate overloads inflate that layout and pass the result to bind. bind
 * resolves each required child by id. If every child is found, it builds the holder through the
 * private constructor; otherwise it throws, naming the first id it could not find. After that,
 * callers read the public final fields or getRoot, and no view is looked up again.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentReadingExperienceBinding implements ViewBinding {
  /**
   * Root of the inflated tree, handed out by getRoot; the very same object is also exposed through
   * the scrollView field.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ImageView ivCircle;

  @NonNull
  public final ImageView ivDigital;

  @NonNull
  public final ImageView ivEEdition;

  @NonNull
  public final ImageView ivGif;

  @NonNull
  public final ImageView ivHalfCircle;

  @NonNull
  public final ConstraintLayout layoutGif;

  /**
   * Not found by id: bind fills this by casting the root, so scrollView and getRoot() always refer
   * to one object.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvBottomText;

  @NonNull
  public final TextView tvDigital;

  @NonNull
  public final TextView tvDigitalDescription;

  @NonNull
  public final TextView tvEEdition;

  @NonNull
  public final TextView tvEEditionDescription;

  @NonNull
  public final TextView tvHeader;

  /**
   * Only bind calls this, and only after every lookup has passed its null check, so no field is
   * ever null for the holder's lifetime.
   */
  private FragmentReadingExperienceBinding(@NonNull NestedScrollView rootView,
      @NonNull ConstraintLayout clMain, @NonNull ImageView ivCircle, @NonNull ImageView ivDigital,
      @NonNull ImageView ivEEdition, @NonNull ImageView ivGif, @NonNull ImageView ivHalfCircle,
      @NonNull ConstraintLayout layoutGif, @NonNull NestedScrollView scrollView,
      @NonNull TextView tvBottomText, @NonNull TextView tvDigital,
      @NonNull TextView tvDigitalDescription, @NonNull TextView tvEEdition,
      @NonNull TextView tvEEditionDescription, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.ivCircle = ivCircle;
    this.ivDigital = ivDigital;
    this.ivEEdition = ivEEdition;
    this.ivGif = ivGif;
    this.ivHalfCircle = ivHalfCircle;
    this.layoutGif = layoutGif;
    this.scrollView = scrollView;
    this.tvBottomText = tvBottomText;
    this.tvDigital = tvDigital;
    this.tvDigitalDescription = tvDigitalDescription;
    this.tvEEdition = tvEEdition;
    this.tvEEditionDescription = tvEEditionDescription;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with no attaching, so the root gets no layout params from a container and
   * is left detached for the caller to place.
   */
  @NonNull
  public static FragmentReadingExperienceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to LayoutInflater only so layout params can be derived from it. Attaching
   * is never done by the inflater; it is done by hand with addView below, so a true attachToParent
   * needs a non-null parent.
   */
  @NonNull
  public static FragmentReadingExperienceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reading_experience, parent, false);
    if (attachToParent) {
      // Added before bind runs, so the returned binding's root is already inside parent's
      // hierarchy.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException when a required id is absent, and ClassCastException when the root
   * or a found view is not of the declared class.
   */
  @NonNull
  public static FragmentReadingExperienceBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    // Labelled block: each failed lookup breaks out of it and skips the return, so reaching the
    // code after the block means id holds the id that was not found.
    missingId: {
      id = R.id.clMain;
      // findChildViewById searches the root's descendants but skips the root itself.
      ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
      if (clMain == null) {
        break missingId;
      }

      id = R.id.ivCircle;
      ImageView ivCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivCircle == null) {
        break missingId;
      }

      id = R.id.ivDigital;
      ImageView ivDigital = ViewBindings.findChildViewById(rootView, id);
      if (ivDigital == null) {
        break missingId;
      }

      id = R.id.ivEEdition;
      ImageView ivEEdition = ViewBindings.findChildViewById(rootView, id);
      if (ivEEdition == null) {
        break missingId;
      }

      id = R.id.ivGif;
      ImageView ivGif = ViewBindings.findChildViewById(rootView, id);
      if (ivGif == null) {
        break missingId;
      }

      id = R.id.ivHalfCircle;
      ImageView ivHalfCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivHalfCircle == null) {
        break missingId;
      }

      id = R.id.layoutGif;
      ConstraintLayout layoutGif = ViewBindings.findChildViewById(rootView, id);
      if (layoutGif == null) {
        break missingId;
      }

      // The scroll view is the root, which findChildViewById would not return, so it is obtained
      // by a cast instead of a lookup. A wrong root class fails here with ClassCastException, not
      // with the missing-view message.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.tvBottomText;
      TextView tvBottomText = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomText == null) {
        break missingId;
      }

      id = R.id.tvDigital;
      TextView tvDigital = ViewBindings.findChildViewById(rootView, id);
      if (tvDigital == null) {
        break missingId;
      }

      id = R.id.tvDigitalDescription;
      TextView tvDigitalDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDigitalDescription == null) {
        break missingId;
      }

      id = R.id.tvEEdition;
      TextView tvEEdition = ViewBindings.findChildViewById(rootView, id);
      if (tvEEdition == null) {
        break missingId;
      }

      id = R.id.tvEEditionDescription;
      TextView tvEEditionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvEEditionDescription == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      return new FragmentReadingExperienceBinding((NestedScrollView) rootView, clMain, ivCircle,
          ivDigital, ivEEdition, ivGif, ivHalfCircle, layoutGif, scrollView, tvBottomText,
          tvDigital, tvDigitalDescription, tvEEdition, tvEEditionDescription, tvHeader);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so a missing tvHeader is reported by name rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
