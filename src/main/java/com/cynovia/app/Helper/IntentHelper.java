/*
 * Static helpers that build Intents and start them from the Activity they are given. All link
 * opening goes through the one ACTION_VIEW method, fed with the Play, update or download link from
 * Configs, and both share methods send a link as plain text through ACTION_SEND.
 */
package com.cynovia.app.Helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cynovia.app.R;

/**
 * Opens links, shares the app's links as text, writes a mail and restarts the app.
 */
public class IntentHelper {

    public static void openApplicationPageOnGooglePlay(String link, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Opens the download for this device's ABI.
     */
    public static void onUpdateClick(Activity activity) {
        openApplicationPageOnGooglePlay(Configs.getInstance().getUpdateLink(), activity);
    }

    public static void onDownloadClick(Activity activity) {
        openApplicationPageOnGooglePlay(Configs.getInstance().getDownLink(), activity);
    }

    public static void GooglePlayShare(Activity activity) {
        share(activity, Configs.getInstance().getGplaylink());
    }

    public static void DirectShare(Activity activity) {
        share(activity, Configs.getInstance().getDownLink());
    }

    private static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type makes any app that accepts plain text a possible receiver of the
        // link.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    public static void contactUs(Activity activity) {
        // The mailto URI carries only the address from the contact_email string resource, with no
        // subject or body.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact_email))));
    }

    /**
     * Starts the app afresh from its launch intent in a new task and closes the old one.
     */
    public static void restartApplication(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // makeRestartActivityTask clears the task and makes the launch component its root;
        // finishAffinity then finishes the old screens that share this task affinity.
        activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        activity.finishAffinity();
    }
}
