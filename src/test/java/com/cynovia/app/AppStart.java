/*
 * Serves as a runnable start-up check: it builds a host on the stub's server list with default
 * settings, launches the app, waits for MainActivity, prints the text of three of its views and
 * stops the stub. It asserts nothing, so it fails only if start-up throws or does not reach
 * MainActivity within runUntil's 20 s limit.
 */
package com.cynovia.app;

import android.widget.TextView;

import com.cynovia.app.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the stub server on stubs/server/servers.json and the app from its launcher
 * activity until MainActivity shows, prints what that screen shows, and exits. Run with
 * mvn -q test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(AppHost.file("stubs/server/servers.json"));
        host.settings();
        host.launch();
        MainActivity main = host.runUntil(MainActivity.class);
        System.out.println("MainActivity");
        System.out.println("  server: " + ((TextView) main.findViewById(R.id.txtCountry)).getText());
        System.out.println("  title:  " + ((TextView) main.findViewById(R.id.txtTitleStatus)).getText());
        System.out.println("  status: " + ((TextView) main.findViewById(R.id.txtStatus)).getText());
        host.stop();
    }
}
