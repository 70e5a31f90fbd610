/*
 * Binds item_collection_image, a ConstraintLayout root with seven required children: an
 * ImageButton, an ImageView, a ZoomageView, three TextViews and a plain View. inflate builds the
 * tree and delegates to bind. bind finds each child by ID in a fixed order and either returns a
 * fully populated holder or throws, so no partly filled binding can exist.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jsibbold.zoomage.ZoomageView;
import com.callavia.android.R;

public final class ItemCollectionImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibShare;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ZoomageView ivThumb;

  @NonNull
  public final TextView tvByline;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vPlaceholder;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null.
   */
  private ItemCollectionImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibShare, @NonNull ImageView ivInfo, @NonNull ZoomageView ivThumb,
      @NonNull TextView tvByline, @NonNull TextView tvContent, @NonNull TextView tvTitle,
      @NonNull View vPlaceholder) {
    this.rootView = rootView;
    this.ibShare = ibShare;
    this.ivInfo = ivInfo;
    this.ivThumb = ivThumb;
    this.tvByline = tvByline;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.vPlaceholder = vPlaceholder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectionImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectionImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, root is the layout's own ConstraintLayout even when parent is
    // given. Adding it to parent happens only in the branch below.
    View root = inflater.inflate(R.layout.item_collection_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectionImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in this order and stop at the first miss. For example, if tvContent is absent,
    // ibShare through tvByline are found and id is left as R.id.tvContent. The exception then
    // names tvContent, and tvTitle and vPlaceholder are never searched.
    missingId: {
      id = R.id.ibShare;
      ImageButton ibShare = ViewBindings.findChildViewById(rootView, id);
      if (ibShare == null) {
        break missingId;
      }

      id = R.id.ivInfo;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.ivThumb;
      ZoomageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.tvByline;
      TextView tvByline = ViewBindings.findChildViewById(rootView, id);
      if (tvByline == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vPlaceholder;
      // vPlaceholder is typed only as View, so a view of any class with this ID satisfies the
      // lookup.
      View vPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (vPlaceholder == null) {
        break missingId;
      }

      return new ItemCollectionImageBinding((ConstraintLayout) rootView, ibShare, ivInfo, ivThumb,
          tvByline, tvContent, tvTitle, vPlaceholder);
    }
    // This line is reached only through a break, so id holds the ID of the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
