/*
 * Typed holder for the views of the activity_disconnected layout, with the same twelve fields as
 * the connected binding. inflate builds the layout and passes its root to bind. bind finds each
 * required view by id, throws on the first one absent, and only then calls the private
 * constructor. As a result every public field is final and non-null once a binding exists. getRoot
 * returns the outermost LinearLayout.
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

public final class ActivityDisconnectedBinding implements ViewBinding {
  /**
   * Outermost view of the layout; bind's cast means the layout's root element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout direct;

  @NonNull
  public final LinearLayout directup;

  @NonNull
  public final LinearLayout gplay;

  @NonNull
  public final LinearLayout gplayup;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgFlag;

  @NonNull
  public final TextView txtIP;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtPing;

  @NonNull
  public final TextView txtUpdate;

  @NonNull
  public final LinearLayout viewShare;

  @NonNull
  public final LinearLayout viewUpdate;

  /**
   * Private, so the only way to get an instance is through bind, which has checked every argument.
   */
  private ActivityDisconnectedBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout direct,
      @NonNull LinearLayout directup, @NonNull LinearLayout gplay, @NonNull LinearLayout gplayup,
      @NonNull ImageView imgClose, @NonNull ImageView imgFlag, @NonNull TextView txtIP,
      @NonNull TextView txtLocation, @NonNull TextView txtPing, @NonNull TextView txtUpdate,
      @NonNull LinearLayout viewShare, @NonNull LinearLayout viewUpdate) {
    this.rootView = rootView;
    this.direct = direct;
    this.directup = directup;
    this.gplay = gplay;
    this.gplayup = gplayup;
    this.imgClose = imgClose;
    this.imgFlag = imgFlag;
    this.txtIP = txtIP;
    this.txtLocation = txtLocation;
    this.txtPing = txtPing;
    this.txtUpdate = txtUpdate;
    this.viewShare = viewShare;
    this.viewUpdate = viewUpdate;
  }

  /**
   * Returns the narrower LinearLayout type, so callers can use it without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDisconnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are ignored, since there is no container to
    // resolve them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDisconnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; attaching is left to the check below.
    View root = inflater.inflate(R.layout.activity_disconnected, parent, false);
    // With attachToParent true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflated and directly bound trees pass through the same lookups.
    return bind(root);
  }

  @NonNull
  public static ActivityDisconnectedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    // Each lookup sets id before searching, so when one fails, id still holds the missing view's
    // id. Only the first absent view in field order is reported; if imgFlag and txtUpdate are both
    // missing, the error names imgFlag.
    missingId: {
      id = R.id.direct;
      LinearLayout direct = ViewBindings.findChildViewById(rootView, id);
      if (direct == null) {
        break missingId;
      }

      id = R.id.directup;
      LinearLayout directup = ViewBindings.findChildViewById(rootView, id);
      if (directup == null) {
        break missingId;
      }

      id = R.id.gplay;
      LinearLayout gplay = ViewBindings.findChildViewById(rootView, id);
      if (gplay == null) {
        break missingId;
      }

      id = R.id.gplayup;
      LinearLayout gplayup = ViewBindings.findChildViewById(rootView, id);
      if (gplayup == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgFlag;
      ImageView imgFlag = ViewBindings.findChildViewById(rootView, id);
      if (imgFlag == null) {
        break missingId;
      }

      id = R.id.txtIP;
      TextView txtIP = ViewBindings.findChildViewById(rootView, id);
      if (txtIP == null) {
        break missingId;
      }

      id = R.id.txtLocation;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txtPing;
      TextView txtPing = ViewBindings.findChildViewById(rootView, id);
      if (txtPing == null) {
        break missingId;
      }

      id = R.id.txtUpdate;
      TextView txtUpdate = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdate == null) {
        break missingId;
      }

      id = R.id.viewShare;
      LinearLayout viewShare = ViewBindings.findChildViewById(rootView, id);
      if (viewShare == null) {
        break missingId;
      }

      id = R.id.viewUpdate;
      LinearLayout viewUpdate = ViewBindings.findChildViewById(rootView, id);
      if (viewUpdate == null) {
        break missingId;
      }

      // Reached only after all twelve views were found; the cast fails with ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityDisconnectedBinding((LinearLayout) rootView, direct, directup, gplay,
          gplayup, imgClose, imgFlag, txtIP, txtLocation, txtPing, txtUpdate, viewShare,
          viewUpdate);
    }
    // Converts the failing id to its package:id/name resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces as a NullPointerException carrying the missing view's name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
