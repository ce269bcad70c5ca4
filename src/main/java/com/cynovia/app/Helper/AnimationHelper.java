/*
 * Loads the shake animation resource and starts it on the given view, using the supplied context
 * to resolve it.
 */
package com.cynovia.app.Helper;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cynovia.app.R;

public class AnimationHelper {
  public static void shakeBox(Context context, View v) {

    Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
    v.startAnimation(shake);
  }
}
