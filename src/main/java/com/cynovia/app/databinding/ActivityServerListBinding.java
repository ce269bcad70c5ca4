/*
 * Typed holder for the activity_server_list layout: a ping button, a back-control LinearLayout, an
 * ImageView and two RecyclerViews under a RelativeLayout root. inflate builds the layout and hands
 * the root to bind, which checks the five views in field order and throws on the first missing
 * one. Only a complete set reaches the private constructor, so every public field is non-null once
 * a binding exists.
 */
package com.cynovia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cynovia.app.R;

public final class ActivityServerListBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts it to RelativeLayout, so the layout's outermost element must be
   * one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnPing;

  @NonNull
  public final LinearLayout icBackTv;

  @NonNull
  public final ImageView mapsIv;

  @NonNull
  public final RecyclerView premiumRv;

  @NonNull
  public final RecyclerView rv;

  /**
   * Private, so instances are made only by bind once all five views exist.
   */
  private ActivityServerListBinding(@NonNull RelativeLayout rootView, @NonNull Button btnPing,
      @NonNull LinearLayout icBackTv, @NonNull ImageView mapsIv, @NonNull RecyclerView premiumRv,
      @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.btnPing = btnPing;
    this.icBackTv = icBackTv;
    this.mapsIv = mapsIv;
    this.premiumRv = premiumRv;
    this.rv = rv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout_ attributes on the root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; any attaching happens in the next step.
    View root = inflater.inflate(R.layout.activity_server_list, parent, false);
    // A null parent combined with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerListBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    // The first absent view ends the search and its id is the one reported; with both premium_rv
    // and rv missing, only premium_rv is named.
    missingId: {
      id = R.id.btnPing;
      Button btnPing = ViewBindings.findChildViewById(rootView, id);
      if (btnPing == null) {
        break missingId;
      }

      // The snake_case id ic_back_tv is bound to the camelCase field icBackTv; maps_iv and
      // premium_rv follow the same pattern.
      id = R.id.ic_back_tv;
      LinearLayout icBackTv = ViewBindings.findChildViewById(rootView, id);
      if (icBackTv == null) {
        break missingId;
      }

      id = R.id.maps_iv;
      ImageView mapsIv = ViewBindings.findChildViewById(rootView, id);
      if (mapsIv == null) {
        break missingId;
      }

      id = R.id.premium_rv;
      RecyclerView premiumRv = ViewBindings.findChildViewById(rootView, id);
      if (premiumRv == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; the cast throws ClassCastException if the root is
      // not a RelativeLayout.
      return new ActivityServerListBinding((RelativeLayout) rootView, btnPing, icBackTv, mapsIv,
          premiumRv, rv);
    }
    // Looks up the id's resource name, in the form package:id/name, so the error names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
