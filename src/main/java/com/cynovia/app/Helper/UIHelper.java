/*
 * Drives the main screen's VPN status views from static state. initialize must run first: it
 * caches the Activity's views and loads three animations that the mode methods reuse. Three mode
 * methods switch texts, colors, images and animations for the disconnected, connecting and
 * connected states, and set the public connected flag. firstInit chooses one of them from a state
 * code and records that code. Two dialog helpers show non-cancelable alerts with retry and exit
 * buttons.
 */
package com.cynovia.app.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.cynovia.app.Interface.VpnUiListener;
import com.cynovia.app.R;

public class UIHelper {


    /**
     * These codes match VpnStateManager's constants, so a state value from either class matches
     * the cases in firstInit.
     */
    public static final int STATE_DISCONNECTED = 4329;
    public static final int STATE_CONNECTING = 4309;
    public static final int STATE_CONNECTED = 3813;
    /**
     * Becomes true only in changeUiModeToConnected. The disconnected and connecting modes clear
     * it.
     */
    public static boolean connected;

    public static boolean canceled = false;

    /**
     * TimeInfo and txtTimeInfo are looked up from the same view ID, so both refer to one TextView.
     * One is used for its text and the other for its visibility.
     */
    private static TextView TimeInfo;

    private static LinearLayout layout_country;

    private static TextView txtTimeInfo;
    private static ImageView imgCircle, imgCircle2, imgCircle3, imgSwitch;
    private static TextView txtStatus;
    private static TextView txtTitleStatus;
    /**
     * Every mode method reads strings, colors and views through this Activity. A mode method
     * called before initialize therefore fails on a null reference.
     */
    private static Activity activity;
    private static Animation c3animation, c2_down_animation, c2_up_animation;
    private static VpnUiListener vpnUiListener;
    /**
     * Only firstInit updates this; the mode methods leave it unchanged.
     */
    private static int currentState = STATE_DISCONNECTED;

    /**
     * Views and animations must be bound before any mode method runs. Calling this again with
     * another Activity rebinds all of them.
     */
    public static void initialize(Activity activity) {
        UIHelper.activity = activity;

        initializeUiComponent();
        initAnimations();
    }

    private static void initializeUiComponent() {
        TimeInfo = activity.findViewById(R.id.time_info_tv);
        txtTimeInfo = activity.findViewById(R.id.time_info_tv);
        imgCircle = activity.findViewById(R.id.imgCircle);
        imgCircle2 = activity.findViewById(R.id.imgCircle2);
        imgCircle3 = activity.findViewById(R.id.imgCircle3);
        imgSwitch = activity.findViewById(R.id.imgSwitch);
        txtStatus = activity.findViewById(R.id.txtStatus);
        txtTitleStatus = activity.findViewById(R.id.txtTitleStatus);
        layout_country = activity.findViewById(R.id.layout_country);
    }

    /**
     * The same c3animation object is started on both imgCircle and imgCircle3 in connecting mode.
     */
    private static void initAnimations() {
        c3animation = AnimationUtils.loadAnimation(activity, R.anim.circle3);
        c2_down_animation = AnimationUtils.loadAnimation(activity, R.anim.circle2_scale_down);
        c2_up_animation = AnimationUtils.loadAnimation(activity, R.anim.circle2_scale_up);
    }

    public static void changeUiModeToDisconnected() {

        layout_country.setEnabled(true);
        connected = false;

        // The reset timer text keeps its leading space, and connecting mode sets the same string.
        txtTimeInfo.setText(" 00:00:00");
        txtTitleStatus.setText(activity.getString(R.string.notconnected));
        txtStatus.setText(activity.getString(R.string.taptoconnect));
        txtStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        txtTitleStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));


        // Undoes connecting mode: it cancels the shared pulse animation, plays circle 2's scale-up
        // and cancels the scale-down started while connecting.
        c3animation.cancel();
        imgCircle2.startAnimation(c2_up_animation);
        c2_down_animation.cancel();
        imgSwitch.setImageResource(R.drawable.ic_switch_yellow);
        imgCircle.setImageResource(R.drawable.circle1_yellow);
        // The tint is reset here because connected mode tints circle 2 green.
        ImageViewCompat.setImageTintList(imgCircle2, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimaryLight)));

        TimeInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * Country selection is disabled only in this mode. Only the status line changes, so the title
     * and images keep whatever the previous mode set.
     */
    public static void changeUiModeToConnecting() {
        layout_country.setEnabled(false);
        connected = false;

        txtTimeInfo.setText(" 00:00:00");

        // Starts circle 2's scale-down and the shared c3animation on imgCircle3 and imgCircle. The
        // other two modes cancel both.
        imgCircle2.startAnimation(c2_down_animation);
        imgCircle3.startAnimation(c3animation);
        imgCircle.startAnimation(c3animation);
        txtStatus.setText(activity.getResources().getString(R.string.connecting));
        txtStatus.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        TimeInfo.setVisibility(View.INVISIBLE);

    }

    /**
     * Unlike the other modes, this one leaves the timer text untouched and makes the timer view
     * visible.
     */
    public static void changeUiModeToConnected() {
        connected = true;

        layout_country.setEnabled(true);

        txtTitleStatus.setText(activity.getString(R.string.connected));
        txtTitleStatus.setTextColor(activity.getResources().getColor(R.color.green_text));
        txtStatus.setText(activity.getString(R.string.taptodisconnect));
        txtStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        ImageViewCompat.setImageTintList(imgCircle2, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.green_text)));
        imgSwitch.setImageResource(R.drawable.ic_switch_green);
        imgCircle.setImageResource(R.drawable.circle1_green);

        c3animation.cancel();
        imgCircle2.startAnimation(c2_up_animation);
        c2_down_animation.cancel();

        TimeInfo.setVisibility(View.VISIBLE);

    }

    /**
     * Unknown codes fall back to disconnected mode. For example, firstInit(0) acts like
     * firstInit(4329) and sets currentState to STATE_DISCONNECTED.
     */
    public static void firstInit(int connectionState) {

        switch (connectionState) {
            case UIHelper.STATE_DISCONNECTED:
                changeUiModeToDisconnected();
                currentState = STATE_DISCONNECTED;
                break;
            case UIHelper.STATE_CONNECTING:
                changeUiModeToConnecting();
                currentState = connectionState;
                break;
            case UIHelper.STATE_CONNECTED:
                changeUiModeToConnected();
                currentState = connectionState;
                break;
            default:
                changeUiModeToDisconnected();
                currentState = STATE_DISCONNECTED;
                break;
        }

    }

    /**
     * The dialog cannot be dismissed with back or an outside tap. The negative button ends the
     * process with System.exit(0). If the Activity is already finishing, the dialog is not shown
     * and finish is called instead.
     */
    public static void showInternetAlertDialog(final Activity activity, final View.OnClickListener retryListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.disconnectdialog)
                .setTitle(R.string.nointernt_title)
                .setMessage(R.string.nointernt_content).setCancelable(false)

                .setPositiveButton(R.string.nointernt_positive_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives null instead of a View, so it must not rely on its
                        // argument.
                        if (retryListener != null)
                            retryListener.onClick(null);
                    }
                })
                .setNegativeButton(R.string.nointernt_negetive_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        } else activity.finish();

    }

    /**
     * Follows the same flow as showInternetAlertDialog but uses the service-unavailable title and
     * message. The button labels reuse the no-internet strings.
     */
    public static void showServiceNotAvailable(final Activity activity, final View.OnClickListener retryListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.disconnectdialog)
                .setTitle(R.string.servicenotavailable_title)
                .setMessage(R.string.servicenotavailable_message).setCancelable(false)

                .setPositiveButton(R.string.nointernt_positive_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (retryListener != null)
                            retryListener.onClick(null);
                    }
                })
                .setNegativeButton(R.string.nointernt_negetive_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        } else activity.finish();
    }
}
