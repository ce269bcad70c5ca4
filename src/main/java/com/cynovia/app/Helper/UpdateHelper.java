package com.cynovia.app.Helper;

import android.app.Activity;
import android.view.View;

import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Dialog.DownloadDialog;
import com.cynovia.app.R;

public class UpdateHelper {
    /**
     * The dialog appears only when the configured version is strictly greater than the running
     * one; an equal version shows nothing. The dialog is forced (no close icon, not cancelable)
     * only when getIsForceUpdate() returns 1.
     */
    public static void checkForUpdate(final Activity activity){
        if (Configs.getInstance().getVersion() > MainApplication.version) {

            DownloadDialog downloadDialog = new DownloadDialog(activity, activity.getString(R.string.updatetitletext),Configs.getInstance().getUpdateText(), Configs.getInstance().getIsForceUpdate()==1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons finish the activity after opening the update source.
                    IntentHelper.openApplicationPageOnGooglePlay(Configs.getInstance().getGplaylink(), activity);
                    activity.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.onUpdateClick(activity);
                    activity.finish();
                }
            });
            downloadDialog.show();

        }
    }

    /**
     * Uses the same strict comparison as checkForUpdate.
     */
    public static boolean isUpdateAvailable(){
       return Configs.getInstance().getVersion() > MainApplication.version;
    }
}
