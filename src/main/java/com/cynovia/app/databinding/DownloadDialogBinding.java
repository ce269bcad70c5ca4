/*
 * Typed holder for the download_dialog layout: two clickable LinearLayouts, a close image and
 * title and content text under a LinearLayout root. inflate builds the layout and passes the root
 * to bind. bind checks the five views in field order and throws on the first absent one, so the
 * private constructor always receives a complete set and every public field is non-null.
 */
package com.cynovia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cynovia.app.R;

public final class DownloadDialogBinding implements ViewBinding {
  /**
   * Root of the dialog layout; bind casts it, so the layout's outermost element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout direct;

  @NonNull
  public final LinearLayout gplay;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final TextView txtContent;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private, so instances exist only after bind has found all five views.
   */
  private DownloadDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout direct,
      @NonNull LinearLayout gplay, @NonNull ImageView imgClose, @NonNull TextView txtContent,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.direct = direct;
    this.gplay = gplay;
    this.imgClose = imgClose;
    this.txtContent = txtContent;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout_ attributes on the root element are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the parent only for layout parameters; attaching is done by hand below.
    View root = inflater.inflate(R.layout.download_dialog, parent, false);
    // With attachToParent true, a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    // Only the first missing view in field order is reported; if imgClose and txtTitle are both
    // absent, the message names imgClose.
    missingId: {
      id = R.id.direct;
      LinearLayout direct = ViewBindings.findChildViewById(rootView, id);
      if (direct == null) {
        break missingId;
      }

      id = R.id.gplay;
      LinearLayout gplay = ViewBindings.findChildViewById(rootView, id);
      if (gplay == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.txtContent;
      TextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Runs only when all five lookups succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new DownloadDialogBinding((LinearLayout) rootView, direct, gplay, imgClose, txtContent,
          txtTitle);
    }
    // Resolves the id to its package:id/name resource name so the thrown message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
