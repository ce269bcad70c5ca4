/*
 * Turns drawable resource names into drawables or resource ids, and reads an asset file into a
 * UTF-8 string that is null on failure.
 */
package com.cynovia.app.Helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetsHelper {

  private static final String TAG = "AssetsHelper";

  public static Drawable GetImageByName(Context context, String imageName) {
    Resources resources = context.getResources();
    // getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then throws
    // Resources.NotFoundException.
    final int resourceId =
        resources.getIdentifier(imageName, "drawable", context.getPackageName());
    return resources.getDrawable(resourceId);
  }

  public static int GetImageIdByName(Context context, String imageName) {
    // Returns 0 when no drawable with this name exists in the app's package.
    return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
  }

  public static String loadJSONFromAsset(Context context, String path) {
    String json = null;
    try {

      InputStream is = context.getAssets().open(path);

      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      // The bytes are decoded as UTF-8.
      json = new String(buffer, "UTF-8");

    } catch (IOException ex) {
      // Any IOException while opening or reading is logged and the method returns null, so callers
      // must handle a null result.
      Log.e(TAG, ex.getMessage());
      ex.printStackTrace();
      return null;
    }
    return json;
  }
}
