/*
 * Inflates the disconnected layout and fills it through ConnectedActivity.showServer, so both
 * screens show the same server, update and share content; this layout must therefore have views
 * under every binding id that showServer is passed.
 */
package com.cynovia.app.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynovia.app.databinding.ActivityDisconnectedBinding;

/**
 * Shown after the disconnected ad, with the same content as ConnectedActivity.
 */
public class DisconnectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityDisconnectedBinding binding = ActivityDisconnectedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ConnectedActivity.showServer(this, binding.imgFlag, binding.txtLocation, binding.txtIP, binding.viewUpdate,
                binding.txtUpdate, binding.gplay, binding.direct, binding.gplayup, binding.directup, binding.imgClose);
    }
}
