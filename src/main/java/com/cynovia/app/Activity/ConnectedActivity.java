/*
 * Builds the post-connect screen from view binding and hands its views to the static showServer,
 * which DisconnectActivity calls with its own binding. showServer reads
 * VpnServiceImpl.selectedServer, so that field must be set before either screen opens. It picks
 * the Persian hostname when the default locale's language is "fa", shows the update panel only
 * when UpdateHelper reports an update, and wires the share, update and close buttons; the two
 * update buttons also finish the screen after starting their Intent.
 */
package com.cynovia.app.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.IntentHelper;
import com.cynovia.app.Helper.UpdateHelper;
import com.cynovia.app.Model.Server;
import com.cynovia.app.databinding.ActivityConnectedBinding;

import java.util.Locale;

/**
 * Shown after the connected ad: the selected server, the update offer while one is available, and
 * the share links.
 */
public class ConnectedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityConnectedBinding binding = ActivityConnectedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        showServer(this, binding.imgFlag, binding.txtLocation, binding.txtIP, binding.viewUpdate, binding.txtUpdate,
                binding.gplay, binding.direct, binding.gplayup, binding.directup, binding.imgClose);
    }

    /**
     * Fills and wires the views that this screen's and DisconnectActivity's layouts share.
     */
    static void showServer(Activity activity, ImageView imgFlag, TextView txtLocation, TextView txtIP, View viewUpdate,
                           TextView txtUpdate, View gplay, View direct, View gplayup, View directup, View imgClose) {
        // Precondition: selectedServer must be non-null here, since its getters are called
        // directly with no check.
        Server server = VpnServiceImpl.selectedServer;
        imgFlag.setImageResource(server.getFlag());
        // Example: under a device locale of fa-IR the label is hostname_fa, and under en-US it is
        // hostname.
        txtLocation.setText("fa".equals(Locale.getDefault().getLanguage()) ? server.getHostname_fa() : server.getHostname());
        txtIP.setText(server.getIp());
        if (UpdateHelper.isUpdateAvailable()) {
            txtUpdate.setText(Configs.getInstance().getUpdateText());
            viewUpdate.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the panel takes no layout space when there is no
            // update.
            viewUpdate.setVisibility(View.GONE);
        }
        gplay.setOnClickListener(v -> IntentHelper.GooglePlayShare(activity));
        direct.setOnClickListener(v -> IntentHelper.DirectShare(activity));
        // The update links act as UpdateHelper's dialog does.
        gplayup.setOnClickListener(v -> {
            IntentHelper.openApplicationPageOnGooglePlay(Configs.getInstance().getGplaylink(), activity);
            activity.finish();
        });
        directup.setOnClickListener(v -> {
            IntentHelper.onUpdateClick(activity);
            activity.finish();
        });
        // Closing only finishes this screen, so the activity that started it is shown again.
        imgClose.setOnClickListener(v -> activity.finish());
    }
}
