/*
 * Gives typed access to the views of the share-PDF dialog: three ImageView and TextView pairs, a
 * cancel image and a text field. inflate builds the tree from R.layout.dialog_share_pdf and passes
 * its root to bind. bind looks up all eight children by id and fails with a NullPointerException
 * naming the first id it cannot find. Instances are immutable, and getRoot() returns the same
 * ConstraintLayout that was bound.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class DialogSharePdfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btnCancel is an ImageView rather than a Button, so any click handling has to be set on the
   * image itself.
   */
  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView imgCopy;

  @NonNull
  public final ImageView imgPrint;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final TextView levelText;

  @NonNull
  public final TextView textCopy;

  @NonNull
  public final TextView textPrint;

  @NonNull
  public final TextView textSave;

  /**
   * Reached only from bind, so every argument has already passed its null check.
   */
  private DialogSharePdfBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnCancel,
      @NonNull ImageView imgCopy, @NonNull ImageView imgPrint, @NonNull ImageView imgSave,
      @NonNull TextView levelText, @NonNull TextView textCopy, @NonNull TextView textPrint,
      @NonNull TextView textSave) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.imgCopy = imgCopy;
    this.imgPrint = imgPrint;
    this.imgSave = imgSave;
    this.levelText = levelText;
    this.textCopy = textCopy;
    this.textPrint = textPrint;
    this.textSave = textSave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSharePdfBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes are not applied; pass the real parent through
    // the other overload when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSharePdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not the parent, is returned and bound;
    // attaching happens afterwards only when asked.
    View root = inflater.inflate(R.layout.dialog_share_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSharePdfBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in field order; for example, if only imgPrint is absent, btnCancel and imgCopy
      // are found first and the error names imgPrint, while imgSave and the text views are never
      // searched.
      id = R.id.btnCancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.imgCopy;
      ImageView imgCopy = ViewBindings.findChildViewById(rootView, id);
      if (imgCopy == null) {
        break missingId;
      }

      id = R.id.imgPrint;
      ImageView imgPrint = ViewBindings.findChildViewById(rootView, id);
      if (imgPrint == null) {
        break missingId;
      }

      id = R.id.imgSave;
      ImageView imgSave = ViewBindings.findChildViewById(rootView, id);
      if (imgSave == null) {
        break missingId;
      }

      id = R.id.levelText;
      TextView levelText = ViewBindings.findChildViewById(rootView, id);
      if (levelText == null) {
        break missingId;
      }

      id = R.id.textCopy;
      TextView textCopy = ViewBindings.findChildViewById(rootView, id);
      if (textCopy == null) {
        break missingId;
      }

      id = R.id.textPrint;
      TextView textPrint = ViewBindings.findChildViewById(rootView, id);
      if (textPrint == null) {
        break missingId;
      }

      id = R.id.textSave;
      TextView textSave = ViewBindings.findChildViewById(rootView, id);
      if (textSave == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, which can happen
      // only after all eight lookups succeed.
      return new DialogSharePdfBinding((ConstraintLayout) rootView, btnCancel, imgCopy, imgPrint,
          imgSave, levelText, textCopy, textPrint, textSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
