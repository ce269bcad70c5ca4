package com.cynovia.app.Application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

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
     * Looks only at the top task. An empty task list counts as foreground.
     */
    public static boolean isApplicationInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
