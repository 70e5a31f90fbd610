/*
 * Holds typed references to the views of the search-filters dialog so callers read fields instead
 * of looking views up by id. Either inflate method builds the tree from
 * R.layout.dialog_search_filters and hands its root to bind. bind finds all 18 required child
 * views and passes them to the private constructor. bind can also be called directly on a tree
 * inflated elsewhere. Every field is final, set once, and points into the tree returned by
 * getRoot().
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class DialogSearchFiltersBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), so the ViewBinding contract returns the layout
   * root with its concrete ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bSearch;

  /**
   * Typed as plain View, so bind accepts any view class under this id, unlike the Button, EditText
   * and TextView fields, which must match their class.
   */
  @NonNull
  public final View divOrder;

  @NonNull
  public final View divQuery;

  @NonNull
  public final View divSort;

  @NonNull
  public final EditText etQuery;

  @NonNull
  public final TextView labelDates;

  @NonNull
  public final TextView labelFrom;

  @NonNull
  public final TextView labelOrder;

  @NonNull
  public final TextView labelQuery;

  @NonNull
  public final TextView labelSort;

  @NonNull
  public final TextView labelTo;

  @NonNull
  public final TextView tvAscending;

  @NonNull
  public final TextView tvDescending;

  @NonNull
  public final TextView tvFrom;

  @NonNull
  public final TextView tvRelevance;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTo;

  private DialogSearchFiltersBinding(@NonNull ConstraintLayout rootView, @NonNull Button bSearch,
      @NonNull View divOrder, @NonNull View divQuery, @NonNull View divSort,
      @NonNull EditText etQuery, @NonNull TextView labelDates, @NonNull TextView labelFrom,
      @NonNull TextView labelOrder, @NonNull TextView labelQuery, @NonNull TextView labelSort,
      @NonNull TextView labelTo, @NonNull TextView tvAscending, @NonNull TextView tvDescending,
      @NonNull TextView tvFrom, @NonNull TextView tvRelevance, @NonNull TextView tvStartTime,
      @NonNull TextView tvTitle, @NonNull TextView tvTo) {
    this.rootView = rootView;
    this.bSearch = bSearch;
    this.divOrder = divOrder;
    this.divQuery = divQuery;
    this.divSort = divSort;
    this.etQuery = etQuery;
    this.labelDates = labelDates;
    this.labelFrom = labelFrom;
    this.labelOrder = labelOrder;
    this.labelQuery = labelQuery;
    this.labelSort = labelSort;
    this.labelTo = labelTo;
    this.tvAscending = tvAscending;
    this.tvDescending = tvDescending;
    this.tvFrom = tvFrom;
    this.tvRelevance = tvRelevance;
    this.tvStartTime = tvStartTime;
    this.tvTitle = tvTitle;
    this.tvTo = tvTo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so LayoutInflater has nothing to build layout params from and the root's
    // layout_ attributes are dropped; use the three-argument form when the future parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root itself rather than
    // the parent; a given parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_search_filters, parent, false);
    if (attachToParent) {
      // attachToParent may be true only with a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchFiltersBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bSearch;
      Button bSearch = ViewBindings.findChildViewById(rootView, id);
      if (bSearch == null) {
        break missingId;
      }

      id = R.id.divOrder;
      View divOrder = ViewBindings.findChildViewById(rootView, id);
      if (divOrder == null) {
        break missingId;
      }

      id = R.id.divQuery;
      View divQuery = ViewBindings.findChildViewById(rootView, id);
      if (divQuery == null) {
        break missingId;
      }

      id = R.id.divSort;
      View divSort = ViewBindings.findChildViewById(rootView, id);
      if (divSort == null) {
        break missingId;
      }

      // Worked case: if bSearch through divSort are found but etQuery is not, id still holds
      // R.id.etQuery at the break, so the message names etQuery and the later ids are never
      // checked.
      id = R.id.etQuery;
      EditText etQuery = ViewBindings.findChildViewById(rootView, id);
      if (etQuery == null) {
        break missingId;
      }

      id = R.id.labelDates;
      TextView labelDates = ViewBindings.findChildViewById(rootView, id);
      if (labelDates == null) {
        break missingId;
      }

      id = R.id.labelFrom;
      TextView labelFrom = ViewBindings.findChildViewById(rootView, id);
      if (labelFrom == null) {
        break missingId;
      }

      id = R.id.labelOrder;
      TextView labelOrder = ViewBindings.findChildViewById(rootView, id);
      if (labelOrder == null) {
        break missingId;
      }

      id = R.id.labelQuery;
      TextView labelQuery = ViewBindings.findChildViewById(rootView, id);
      if (labelQuery == null) {
        break missingId;
      }

      id = R.id.labelSort;
      TextView labelSort = ViewBindings.findChildViewById(rootView, id);
      if (labelSort == null) {
        break missingId;
      }

      id = R.id.labelTo;
      TextView labelTo = ViewBindings.findChildViewById(rootView, id);
      if (labelTo == null) {
        break missingId;
      }

      id = R.id.tvAscending;
      TextView tvAscending = ViewBindings.findChildViewById(rootView, id);
      if (tvAscending == null) {
        break missingId;
      }

      id = R.id.tvDescending;
      TextView tvDescending = ViewBindings.findChildViewById(rootView, id);
      if (tvDescending == null) {
        break missingId;
      }

      id = R.id.tvFrom;
      TextView tvFrom = ViewBindings.findChildViewById(rootView, id);
      if (tvFrom == null) {
        break missingId;
      }

      id = R.id.tvRelevance;
      TextView tvRelevance = ViewBindings.findChildViewById(rootView, id);
      if (tvRelevance == null) {
        break missingId;
      }

      id = R.id.tvStartTime;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTo;
      TextView tvTo = ViewBindings.findChildViewById(rootView, id);
      if (tvTo == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // root that is not a ConstraintLayout can fail the cast.
      return new DialogSearchFiltersBinding((ConstraintLayout) rootView, bSearch, divOrder, divQuery,
          divSort, etQuery, labelDates, labelFrom, labelOrder, labelQuery, labelSort, labelTo,
          tvAscending, tvDescending, tvFrom, tvRelevance, tvStartTime, tvTitle, tvTo);
    }
    // getResourceName gives the full package:type/entry form, for example <package>:id/etQuery,
    // and throws Resources.NotFoundException if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
