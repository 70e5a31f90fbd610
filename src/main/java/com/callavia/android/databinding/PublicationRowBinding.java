/*
 * Connects the publication_row layout, with a LinearLayout root, to its title text and bottom line
 * view. inflate builds the tree from R.layout.publication_row and passes the root to bind. bind
 * finds both children before calling the private constructor, or throws a NullPointerException
 * naming the missing id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class PublicationRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as a plain View; only base View methods are available on it.
   */
  @NonNull
  public final View viewBottomLine;

  /**
   * Called only from bind, once tv_title and view_bottom_line have both been found.
   */
  private PublicationRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull View viewBottomLine) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.viewBottomLine = viewBottomLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublicationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params wait until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PublicationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the row's root rather than the parent. Attaching with
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.publication_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublicationRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // tv_title is looked up before view_bottom_line, so it is reported when both are missing.
    missingId: {
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_bottom_line;
      View viewBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomLine == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new PublicationRowBinding((LinearLayout) rootView, tvTitle, viewBottomLine);
    }
    // id holds the failed lookup. For example, if only view_bottom_line is absent,
    // R.id.view_bottom_line is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
