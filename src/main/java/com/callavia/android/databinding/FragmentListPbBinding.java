/*
 * Holds typed references to seventeen views of the fragment_list_pb layout, whose ConstraintLayout
 * root is also exposed as clMain. inflate builds the tree and calls bind, which looks up the child
 * views in a fixed order and stops at the first one that is absent, throwing with its resource
 * name. Otherwise bind passes the views to the private constructor. Several layout ids are
 * snake_case, such as card_view and iv_thumbnail, while the fields are camelCase, so searching the
 * layout for a field name will not find its id.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.callavia.android.R;
import com.callavia.android.customviews.TopCropImageView;

public final class FragmentListPbBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  /**
   * Same object as rootView, taken from the root by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ConstraintLayout constLay;

  @NonNull
  public final RelativeLayout downloadLayout;

  @NonNull
  public final ImageView imgPrint;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final TopCropImageView ivThumbnail;

  @NonNull
  public final NestedScrollView nestedSV;

  @NonNull
  public final RelativeLayout printLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView recyclerViewMenu;

  @NonNull
  public final SwipeRefreshLayout swRefresh;

  @NonNull
  public final TextView tvEditionDate;

  @NonNull
  public final TextView tvRecentEdition;

  @NonNull
  public final TextView tvTodayEdition;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  /**
   * Private and free of checks: bind has already found every argument non-null, and rootView and
   * clMain are passed the same view.
   */
  private FragmentListPbBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull ConstraintLayout clMain,
      @NonNull ConstraintLayout constLay, @NonNull RelativeLayout downloadLayout,
      @NonNull ImageView imgPrint, @NonNull ImageView imgShare, @NonNull TopCropImageView ivThumbnail,
      @NonNull NestedScrollView nestedSV, @NonNull RelativeLayout printLayout,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView recyclerViewMenu,
      @NonNull SwipeRefreshLayout swRefresh, @NonNull TextView tvEditionDate,
      @NonNull TextView tvRecentEdition, @NonNull TextView tvTodayEdition, @NonNull View view1,
      @NonNull View view2) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clMain = clMain;
    this.constLay = constLay;
    this.downloadLayout = downloadLayout;
    this.imgPrint = imgPrint;
    this.imgShare = imgShare;
    this.ivThumbnail = ivThumbnail;
    this.nestedSV = nestedSV;
    this.printLayout = printLayout;
    this.recyclerView = recyclerView;
    this.recyclerViewMenu = recyclerViewMenu;
    this.swRefresh = swRefresh;
    this.tvEditionDate = tvEditionDate;
    this.tvRecentEdition = tvRecentEdition;
    this.tvTodayEdition = tvTodayEdition;
    this.view1 = view1;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListPbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListPbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root for bind. When attachToParent is
    // true, the root is added to parent afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_list_pb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListPbBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the missing view.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was null, and
    // lookups after the first missing one never run. For example, with card_view present but
    // const_lay absent, the block breaks with id equal to R.id.const_lay.
    missingId: {
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The root itself serves as clMain, since findChildViewById searches only below the root.
      // This cast runs after the card_view lookup, so a missing card_view is reported first; a
      // root of the wrong type fails here with a ClassCastException.
      ConstraintLayout clMain = (ConstraintLayout) rootView;

      id = R.id.const_lay;
      ConstraintLayout constLay = ViewBindings.findChildViewById(rootView, id);
      if (constLay == null) {
        break missingId;
      }

      id = R.id.downloadLayout;
      RelativeLayout downloadLayout = ViewBindings.findChildViewById(rootView, id);
      if (downloadLayout == null) {
        break missingId;
      }

      id = R.id.imgPrint;
      ImageView imgPrint = ViewBindings.findChildViewById(rootView, id);
      if (imgPrint == null) {
        break missingId;
      }

      id = R.id.imgShare;
      ImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      // The lookup result is assigned to a TopCropImageView, so a view of another type under
      // iv_thumbnail fails with a ClassCastException rather than giving null.
      TopCropImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.nestedSV;
      NestedScrollView nestedSV = ViewBindings.findChildViewById(rootView, id);
      if (nestedSV == null) {
        break missingId;
      }

      id = R.id.printLayout;
      RelativeLayout printLayout = ViewBindings.findChildViewById(rootView, id);
      if (printLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recycler_view_menu;
      RecyclerView recyclerViewMenu = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMenu == null) {
        break missingId;
      }

      id = R.id.sw_refresh;
      SwipeRefreshLayout swRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swRefresh == null) {
        break missingId;
      }

      id = R.id.tv_edition_date;
      TextView tvEditionDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEditionDate == null) {
        break missingId;
      }

      id = R.id.tv_recent_edition;
      TextView tvRecentEdition = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentEdition == null) {
        break missingId;
      }

      id = R.id.tv_today_edition;
      TextView tvTodayEdition = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayEdition == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // This cast cannot fail here, since the same cast already succeeded for clMain; all
      // seventeen views and the root are stored in one constructor call.
      return new FragmentListPbBinding((ConstraintLayout) rootView, cardView, clMain, constLay,
          downloadLayout, imgPrint, imgShare, ivThumbnail, nestedSV, printLayout, recyclerView,
          recyclerViewMenu, swRefresh, tvEditionDate, tvRecentEdition, tvTodayEdition, view1, view2);
    }
    // Reached only by a break; the recorded id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception means no FragmentListPbBinding ever exists with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
