/*
 * Sets MainApplication.lastLaunchedActivity to each subclass instance right after super.onCreate,
 * so the static field always holds the most recently created screen; nothing here clears it when
 * that screen finishes.
 */
package com.cynovia.app.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynovia.app.Application.MainApplication;

/**
 * Records each created screen in MainApplication.lastLaunchedActivity, which the ads, the
 * dialogs and the background timer use.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.lastLaunchedActivity = this;
    }
}
