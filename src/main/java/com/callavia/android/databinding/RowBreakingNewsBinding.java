/*
 * Connects the row_breaking_news layout to its single title TextView under a ConstraintLayout
 * root. inflate builds the tree from R.layout.row_breaking_news and passes the root to bind, which
 * finds the title or throws a NullPointerException naming R.id.tvTitle.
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

public final class RowBreakingNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so an instance exists only after bind has found tvTitle.
   */
  private RowBreakingNewsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBreakingNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout params apply only once a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBreakingNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the row root is returned for bind. attachToParent true requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.row_breaking_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBreakingNewsBinding bind(@NonNull View rootView) {
    // With one required view, the check throws inline instead of breaking out of a labeled block,
    // and the message can only ever name tvTitle.
    int id = R.id.tvTitle;
    TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires a ConstraintLayout root, or ClassCastException is thrown.
    return new RowBreakingNewsBinding((ConstraintLayout) rootView, tvTitle);
  }
}
