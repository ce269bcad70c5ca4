package botX;

import android.app.Activity;

/**
 * Stand-in for outside code whose purpose its one caller, MainActivity.onCreate, does not show.
 * It does nothing.
 */
public class OoOo {
    public static void get(Activity activity) {
    }
}
