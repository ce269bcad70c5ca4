package com.cynovia.app.Application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;

public class JavaCodes {

    /**
     * Returns null when there is no usable activity, so callers must check before dismissing. The
     * dialog is not cancelable, so only code can close it.
     */
    public static ProgressDialog showProgressDialog(Activity context,String message){
        if(context == null || context.isFinishing()){
            return null;
        }
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(message);
        pd.show();
        return pd;
    }
    /**
     * Since Android 5.0 the task list holds only this app's own tasks, so this reads the process's
     * own importance instead: anything less than foreground means another app is in front.
     */
    public static boolean isApplicationInBackground(final Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
