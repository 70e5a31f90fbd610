/*
 * Gives typed access to the fragment_sections layout, whose root is a RelativeLayout. It exposes
 * twenty-eight child views: three ind ImageViews, seven plain View lines, three LinearLayouts,
 * four RecyclerViews, a RelativeLayout header, a NestedScrollView, a framework SearchView and
 * eight TextViews. The inflate overloads inflate the layout and call bind. bind looks up each id
 * in alphabetical field order and either builds the holder through the private constructor or
 * throws, naming the first missing id. Every field is final and set once, so later changes to the
 * view tree are not reflected here.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class FragmentSectionsBinding implements ViewBinding {
  /**
   * Returned by getRoot. Here the scroll view is a child found by id, not the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView indAddFavorites;

  @NonNull
  public final ImageView indBookmarks;

  @NonNull
  public final ImageView indReadingHistory;

  /**
   * The line fields are typed as plain View, so bind accepts a view of any class carrying these
   * ids.
   */
  @NonNull
  public final View lineAddFavorites;

  @NonNull
  public final View lineBookmarks;

  @NonNull
  public final View lineFavorites;

  @NonNull
  public final View lineMore;

  @NonNull
  public final View lineReadingHistory;

  @NonNull
  public final View lineSaved;

  @NonNull
  public final View lineTopics;

  @NonNull
  public final LinearLayout llAddFavorites;

  @NonNull
  public final LinearLayout llBookmarks;

  @NonNull
  public final LinearLayout llReadingHistory;

  /**
   * Camel-cased from the id recyclerView_section. The underscore exists only in the resource name,
   * which is what an error message would show.
   */
  @NonNull
  public final RecyclerView recyclerViewSection;

  @NonNull
  public final RelativeLayout rlFavoritesHeader;

  @NonNull
  public final RecyclerView rvFavorites;

  @NonNull
  public final RecyclerView rvMore;

  @NonNull
  public final RecyclerView rvTopics;

  /**
   * A descendant of the root located by id, unlike layouts where the scroll view is itself the
   * root.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The framework android.widget.SearchView, not the AppCompat one. The layout's widget must be
   * this class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView tvAddFavorites;

  @NonNull
  public final TextView tvBookmarks;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvFavoritesHeader;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvReadingHistory;

  @NonNull
  public final TextView tvSavedHeader;

  @NonNull
  public final TextView tvTopicsHeader;

  /**
   * Private, with bind as the only caller. bind passes each view only after its null check, so no
   * field of a constructed holder is ever null.
   */
  private FragmentSectionsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView indAddFavorites, @NonNull ImageView indBookmarks,
      @NonNull ImageView indReadingHistory, @NonNull View lineAddFavorites,
      @NonNull View lineBookmarks, @NonNull View lineFavorites, @NonNull View lineMore,
      @NonNull View lineReadingHistory, @NonNull View lineSaved, @NonNull View lineTopics,
      @NonNull LinearLayout llAddFavorites, @NonNull LinearLayout llBookmarks,
      @NonNull LinearLayout llReadingHistory, @NonNull RecyclerView recyclerViewSection,
      @NonNull RelativeLayout rlFavoritesHeader, @NonNull RecyclerView rvFavorites,
      @NonNull RecyclerView rvMore, @NonNull RecyclerView rvTopics,
      @NonNull NestedScrollView scrollView, @NonNull SearchView searchView,
      @NonNull TextView tvAddFavorites, @NonNull TextView tvBookmarks, @NonNull TextView tvEdit,
      @NonNull TextView tvFavoritesHeader, @NonNull TextView tvMore,
      @NonNull TextView tvReadingHistory, @NonNull TextView tvSavedHeader,
      @NonNull TextView tvTopicsHeader) {
    this.rootView = rootView;
    this.indAddFavorites = indAddFavorites;
    this.indBookmarks = indBookmarks;
    this.indReadingHistory = indReadingHistory;
    this.lineAddFavorites = lineAddFavorites;
    this.lineBookmarks = lineBookmarks;
    this.lineFavorites = lineFavorites;
    this.lineMore = lineMore;
    this.lineReadingHistory = lineReadingHistory;
    this.lineSaved = lineSaved;
    this.lineTopics = lineTopics;
    this.llAddFavorites = llAddFavorites;
    this.llBookmarks = llBookmarks;
    this.llReadingHistory = llReadingHistory;
    this.recyclerViewSection = recyclerViewSection;
    this.rlFavoritesHeader = rlFavoritesHeader;
    this.rvFavorites = rvFavorites;
    this.rvMore = rvMore;
    this.rvTopics = rvTopics;
    this.scrollView = scrollView;
    this.searchView = searchView;
    this.tvAddFavorites = tvAddFavorites;
    this.tvBookmarks = tvBookmarks;
    this.tvEdit = tvEdit;
    this.tvFavoritesHeader = tvFavoritesHeader;
    this.tvMore = tvMore;
    this.tvReadingHistory = tvReadingHistory;
    this.tvSavedHeader = tvSavedHeader;
    this.tvTopicsHeader = tvTopicsHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSectionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with no attaching: the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and lets the parent only supply layout params. A true
    // attachToParent therefore needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_sections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so the lookups see the same tree whether or not the root was
    // added to parent.
    return bind(root);
  }

  /**
   * Needs rootView to be a RelativeLayout that contains all twenty-eight ids. Otherwise it throws
   * NullPointerException naming the first missing id, or ClassCastException for a view of the
   * wrong class.
   */
  @NonNull
  public static FragmentSectionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported below.
    int id;
    // Every early exit from this block assigns id before breaking, which also satisfies Java's
    // definite assignment for the code after the block. The lookup order only decides which id is
    // reported when several are absent.
    missingId: {
      id = R.id.indAddFavorites;
      // findChildViewById searches below rootView and never returns rootView itself.
      ImageView indAddFavorites = ViewBindings.findChildViewById(rootView, id);
      if (indAddFavorites == null) {
        break missingId;
      }

      id = R.id.indBookmarks;
      ImageView indBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (indBookmarks == null) {
        break missingId;
      }

      id = R.id.indReadingHistory;
      ImageView indReadingHistory = ViewBindings.findChildViewById(rootView, id);
      if (indReadingHistory == null) {
        break missingId;
      }

      id = R.id.lineAddFavorites;
      View lineAddFavorites = ViewBindings.findChildViewById(rootView, id);
      if (lineAddFavorites == null) {
        break missingId;
      }

      id = R.id.lineBookmarks;
      View lineBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (lineBookmarks == null) {
        break missingId;
      }

      id = R.id.lineFavorites;
      View lineFavorites = ViewBindings.findChildViewById(rootView, id);
      if (lineFavorites == null) {
        break missingId;
      }

      id = R.id.lineMore;
      View lineMore = ViewBindings.findChildViewById(rootView, id);
      if (lineMore == null) {
        break missingId;
      }

      id = R.id.lineReadingHistory;
      View lineReadingHistory = ViewBindings.findChildViewById(rootView, id);
      if (lineReadingHistory == null) {
        break missingId;
      }

      id = R.id.lineSaved;
      View lineSaved = ViewBindings.findChildViewById(rootView, id);
      if (lineSaved == null) {
        break missingId;
      }

      id = R.id.lineTopics;
      View lineTopics = ViewBindings.findChildViewById(rootView, id);
      if (lineTopics == null) {
        break missingId;
      }

      id = R.id.llAddFavorites;
      LinearLayout llAddFavorites = ViewBindings.findChildViewById(rootView, id);
      if (llAddFavorites == null) {
        break missingId;
      }

      id = R.id.llBookmarks;
      LinearLayout llBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (llBookmarks == null) {
        break missingId;
      }

      id = R.id.llReadingHistory;
      LinearLayout llReadingHistory = ViewBindings.findChildViewById(rootView, id);
      if (llReadingHistory == null) {
        break missingId;
      }

      // Looked up by the underscored resource id, so a missing one is reported as
      // recyclerView_section, not by the field name.
      id = R.id.recyclerView_section;
      RecyclerView recyclerViewSection = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSection == null) {
        break missingId;
      }

      id = R.id.rlFavoritesHeader;
      RelativeLayout rlFavoritesHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlFavoritesHeader == null) {
        break missingId;
      }

      id = R.id.rvFavorites;
      RecyclerView rvFavorites = ViewBindings.findChildViewById(rootView, id);
      if (rvFavorites == null) {
        break missingId;
      }

      id = R.id.rvMore;
      RecyclerView rvMore = ViewBindings.findChildViewById(rootView, id);
      if (rvMore == null) {
        break missingId;
      }

      id = R.id.rvTopics;
      RecyclerView rvTopics = ViewBindings.findChildViewById(rootView, id);
      if (rvTopics == null) {
        break missingId;
      }

      id = R.id.scrollView;
      // The scroll view is required like every other child; its absence stops binding even though
      // it is not the root.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.searchView;
      // The generic lookup returns whatever view has this id; the cast to the framework SearchView
      // happens implicitly on this assignment.
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tvAddFavorites;
      TextView tvAddFavorites = ViewBindings.findChildViewById(rootView, id);
      if (tvAddFavorites == null) {
        break missingId;
      }

      id = R.id.tvBookmarks;
      TextView tvBookmarks = ViewBindings.findChildViewById(rootView, id);
      if (tvBookmarks == null) {
        break missingId;
      }

      id = R.id.tvEdit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tvFavoritesHeader;
      TextView tvFavoritesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFavoritesHeader == null) {
        break missingId;
      }

      id = R.id.tvMore;
      TextView tvMore = ViewBindings.findChildViewById(rootView, id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tvReadingHistory;
      TextView tvReadingHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvReadingHistory == null) {
        break missingId;
      }

      id = R.id.tvSavedHeader;
      TextView tvSavedHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSavedHeader == null) {
        break missingId;
      }

      id = R.id.tvTopicsHeader;
      TextView tvTopicsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicsHeader == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups have passed. A root of another class throws
      // ClassCastException rather than the missing-view error.
      return new FragmentSectionsBinding((RelativeLayout) rootView, indAddFavorites, indBookmarks,
          indReadingHistory, lineAddFavorites, lineBookmarks, lineFavorites, lineMore,
          lineReadingHistory, lineSaved, lineTopics, llAddFavorites, llBookmarks, llReadingHistory,
          recyclerViewSection, rlFavoritesHeader, rvFavorites, rvMore, rvTopics, scrollView,
          searchView, tvAddFavorites, tvBookmarks, tvEdit, tvFavoritesHeader, tvMore,
          tvReadingHistory, tvSavedHeader, tvTopicsHeader);
    }
    // For example, if the layout lacked tvEdit, the block breaks right after id = R.id.tvEdit, and
    // getResourceName turns that id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
