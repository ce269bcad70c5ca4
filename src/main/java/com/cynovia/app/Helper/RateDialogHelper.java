/*
 * Asks the user to rate the app on certain calls and opens the Play Store when they agree.
 * showDialog binds the static preferences, raises a stored call count, and shows the prompt only
 * when the new count is 2, 3, 5, 10, 30 or 50. The prompt is two dialogs: the first positive
 * button opens a second confirmation, and that dialog's positive button calls openPlayStore.
 * showRate shows the same two dialogs at once, without reading or changing the count.
 */
package com.cynovia.app.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cynovia.app.R;

import java.util.ArrayList;

public class RateDialogHelper {
    private static final String KEY_SHOW_REQUEST_COUNT = "KEY_SHOW_REQUEST_COUNT";

    /**
     * Set by initializeSharedP; the count helpers use it directly, so it must be bound first, as
     * showDialog does.
     */
    private static SharedPreferences shared;

    /**
     * Increments before checking, so the check sees the new count: the first call ever moves 0 to
     * 1 and shows nothing, and the second moves it to 2 and shows the prompt. apply updates the
     * in-memory preferences at once, so getShowRequestCount already reads the new value.
     */
    public static void showDialog(Activity activity) {
        initializeSharedP(activity);
        increaseShowRequestCount();
        if (canShowRateDialog(activity)) {
            show(activity);
        }
    }
    /**
     * Builds the same dialogs as show but is public and skips the count and the preferences, so it
     * works even before showDialog has run.
     */
    public static void showRate(Activity activity) {
        new AlertDialog.Builder(activity, R.style.disconnectdialog)
            .setMessage(R.string.rd_message)
            .setCancelable(false)
            .setPositiveButton(R.string.rd_positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AlertDialog.Builder(activity, R.style.disconnectdialog)
                            .setMessage(R.string.rd_s_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.rd_positive,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openPlayStore(activity);
                                    }

                                })
                            .setNegativeButton(R.string.rd_negative, null)
                            .show();
                    }

                })
            .setNegativeButton(R.string.rd_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
            .show();
    }

    private static void show(Activity activity) {

        // Not cancelable, so back or an outside tap cannot dismiss it; the negative button's empty
        // listener only lets the dialog close.
        new AlertDialog.Builder(activity, R.style.disconnectdialog)
            .setMessage(R.string.rd_message)
            .setCancelable(false)
            .setPositiveButton(R.string.rd_positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opened from the first dialog's positive button; its negative button has
                        // a null listener and only closes it.
                        new AlertDialog.Builder(activity, R.style.disconnectdialog)
                            .setMessage(R.string.rd_s_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.rd_positive,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openPlayStore(activity);
                                    }

                                })
                            .setNegativeButton(R.string.rd_negative, null)
                            .show();
                    }

                })
            .setNegativeButton(R.string.rd_negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
            .show();
    }

    /**
     * Tries the Play Store app first by pinning the intent's package; if that app is missing,
     * startActivity throws ActivityNotFoundException and the same details page opens as a web
     * link.
     */
    private static void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            i.setPackage("com.android.vending");
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private static void initializeSharedP(Context context) {
        shared = context.getSharedPreferences("RateDialogHelper", Context.MODE_PRIVATE);
    }

    /**
     * Reads, adds one and writes back; the count keeps rising past 50, so after the 50th call no
     * value in the schedule matches again.
     */
    private static void increaseShowRequestCount() {
        int count = getShowRequestCount();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(KEY_SHOW_REQUEST_COUNT, count + 1);
        editor.apply();
    }

    private static int getShowRequestCount() {
        return shared.getInt(KEY_SHOW_REQUEST_COUNT, 0);
    }

    /**
     * Shows only on an exact match with the current count, so each listed count matches once as
     * the count rises by one per showDialog call.
     */
    private static boolean canShowRateDialog(Context c) {
        int count = getShowRequestCount();
        ArrayList<Integer> showRequests = new ArrayList<>();
        showRequests.add(2);
        showRequests.add(3);
        showRequests.add(5);
        showRequests.add(10);
        showRequests.add(30);
        showRequests.add(50);
        for (int i = 0; i < showRequests.size(); i++) {
            if (count == showRequests.get(i)) {
                return true;
            }
        }
        return false;
    }
}
