/*
 * Holds typed references to the views of the fragment_for_you layout, whose root is a
 * NestedScrollView, so callers reach each child through a field instead of repeated id lookups.
 * Both inflate overloads build the view tree and pass its root to bind. bind finds each of the
 * twenty child views by id, stops at the first one that is absent and throws an exception naming
 * it. Otherwise it hands all of them to the private constructor. Because instances come only from
 * bind, every public field refers to a view found under the root that was bound.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentForYouBinding implements ViewBinding {
  /**
   * The root handed to bind, kept private and exposed through getRoot as a NestedScrollView; all
   * the public fields below were found beneath it.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button bSelect;

  @NonNull
  public final ConstraintLayout clBookmarks;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ImageView ivHeart;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final LinearLayout llPlaceholder;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvBookmarks;

  @NonNull
  public final RecyclerView rvForYou;

  @NonNull
  public final RecyclerView rvTopStories;

  @NonNull
  public final RecyclerView rvTopics;

  @NonNull
  public final TextView tvBookmarks;

  @NonNull
  public final TextView tvCurrentSection;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDots;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvSun;

  @NonNull
  public final View vAccentBookmarks;

  @NonNull
  public final View vAccentSection;

  /**
   * Private, so bind is the only path that creates an instance; it stores the views exactly as
   * bind found them and checks nothing itself.
   */
  private FragmentForYouBinding(@NonNull NestedScrollView rootView, @NonNull Button bSelect,
      @NonNull ConstraintLayout clBookmarks, @NonNull ConstraintLayout clMain,
      @NonNull ImageView ivHeart, @NonNull ImageView ivMore, @NonNull LinearLayout llPlaceholder,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvBookmarks,
      @NonNull RecyclerView rvForYou, @NonNull RecyclerView rvTopStories,
      @NonNull RecyclerView rvTopics, @NonNull TextView tvBookmarks,
      @NonNull TextView tvCurrentSection, @NonNull TextView tvDescription, @NonNull TextView tvDots,
      @NonNull TextView tvHeader, @NonNull TextView tvMore, @NonNull TextView tvSun,
      @NonNull View vAccentBookmarks, @NonNull View vAccentSection) {
    this.rootView = rootView;
    this.bSelect = bSelect;
    this.clBookmarks = clBookmarks;
    this.clMain = clMain;
    this.ivHeart = ivHeart;
    this.ivMore = ivMore;
    this.llPlaceholder = llPlaceholder;
    this.progressBar = progressBar;
    this.rvBookmarks = rvBookmarks;
    this.rvForYou = rvForYou;
    this.rvTopStories = rvTopStories;
    this.rvTopics = rvTopics;
    this.tvBookmarks = tvBookmarks;
    this.tvCurrentSection = tvCurrentSection;
    this.tvDescription = tvDescription;
    this.tvDots = tvDots;
    this.tvHeader = tvHeader;
    this.tvMore = tvMore;
    this.tvSun = tvSun;
    this.vAccentBookmarks = vAccentBookmarks;
    this.vAccentSection = vAccentSection;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForYouBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForYouBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the new root rather than the parent and
    // bind receives the layout's own root; a given parent still supplies layout params for that
    // root.
    View root = inflater.inflate(R.layout.fragment_for_you, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForYouBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    // Each successful lookup falls through to the next, and the first null breaks out of this
    // labeled block with id still set to the failed id, so only that one view is reported. For
    // example, if bSelect is found but clBookmarks is absent, id holds R.id.clBookmarks at the
    // break and the later lookups never run.
    missingId: {
      id = R.id.bSelect;
      Button bSelect = ViewBindings.findChildViewById(rootView, id);
      if (bSelect == null) {
        break missingId;
      }

      id = R.id.clBookmarks;
      ConstraintLayout clBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (clBookmarks == null) {
        break missingId;
      }

      id = R.id.clMain;
      ConstraintLayout clMain = ViewBindings.findChildViewById(rootView, id);
      if (clMain == null) {
        break missingId;
      }

      id = R.id.ivHeart;
      ImageView ivHeart = ViewBindings.findChildViewById(rootView, id);
      if (ivHeart == null) {
        break missingId;
      }

      id = R.id.ivMore;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.llPlaceholder;
      LinearLayout llPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (llPlaceholder == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvBookmarks;
      RecyclerView rvBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (rvBookmarks == null) {
        break missingId;
      }

      id = R.id.rvForYou;
      RecyclerView rvForYou = ViewBindings.findChildViewById(rootView, id);
      if (rvForYou == null) {
        break missingId;
      }

      id = R.id.rvTopStories;
      RecyclerView rvTopStories = ViewBindings.findChildViewById(rootView, id);
      if (rvTopStories == null) {
        break missingId;
      }

      id = R.id.rvTopics;
      RecyclerView rvTopics = ViewBindings.findChildViewById(rootView, id);
      if (rvTopics == null) {
        break missingId;
      }

      id = R.id.tvBookmarks;
      TextView tvBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmarks == null) {
        break missingId;
      }

      id = R.id.tvCurrentSection;
      TextView tvCurrentSection = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSection == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDots;
      TextView tvDots = ViewBindings.findChildViewById(rootView, id);
      if (tvDots == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tvSun;
      TextView tvSun = ViewBindings.findChildViewById(rootView, id);
      if (tvSun == null) {
        break missingId;
      }

      id = R.id.vAccentBookmarks;
      View vAccentBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (vAccentBookmarks == null) {
        break missingId;
      }

      id = R.id.vAccentSection;
      View vAccentSection = ViewBindings.findChildViewById(rootView, id);
      if (vAccentSection == null) {
        break missingId;
      }

      // The cast comes only after every lookup has succeeded; a root that is not a
      // NestedScrollView fails here with a ClassCastException instead of the missing-view error.
      return new FragmentForYouBinding((NestedScrollView) rootView, bSelect, clBookmarks, clMain,
          ivHeart, ivMore, llPlaceholder, progressBar, rvBookmarks, rvForYou, rvTopStories,
          rvTopics, tvBookmarks, tvCurrentSection, tvDescription, tvDots, tvHeader, tvMore, tvSun,
          vAccentBookmarks, vAccentSection);
    }
    // Reached only through a break; getResourceName turns the recorded id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers of bind and inflate never receive a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
