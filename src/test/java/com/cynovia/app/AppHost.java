/*
 * Drives the whole app inside one Robolectric test. The constructor resets MainApplication's and
 * the helpers' static fields by reflection, then starts a StubServer. settings and startMain point
 * the app at that server, and every run method ends up in step. step advances the paused main
 * looper by the real time since its last call, turns each Intent the app started into an activity
 * on the running stack, destroys screens that are finishing, and sleeps 5 ms so that other threads
 * can make progress. Create one host per test.
 */
package com.cynovia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Helper.Configs;
import com.vpn.lib.v2ray.V2rayController;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part under Robolectric: the stub server, the app's settings pointed at it, and a main
 * looper that runs in step with real time while the activities that the app starts are created.
 */
public class AppHost {
    public final StubServer stub;
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every Intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Activity controllers in start order; the last entry is the screen in front, which top
     * returns.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /**
     * Controllers that are already paused and stopped, so that step's teardown does not stop them
     * a second time.
     */
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    /**
     * Wall-clock time of the last step; step idles the looper by the gap since then, which keeps
     * posted delays in line with real time.
     */
    private long lastRealTime = System.currentTimeMillis();

    /**
     * The order matters. Statics are reset before the stub starts and before any activity exists,
     * so no state from an earlier test in the same JVM carries over. data is the server-list JSON
     * that the stub serves.
     */
    public AppHost(String data) throws Exception {
        resetStatics();
        // The user has given the app VPN consent, as on a phone where it ran before.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        // Installed from a file, with no installer on record.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        // Android creates the manifest's providers as the process starts; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, "com.cynovia.app.lifecycle-process");
        stub = new StubServer(data, 0);
    }

    public static String file(String path) throws Exception {
        return Files.readString(Path.of(path));
    }

    /**
     * Points the app at the stub server through its own settings: the backend_urls preference,
     * Configs' check-network URL and ConfigReader's cache of the app settings, which are
     * stubs/server/app-settings.json with the given keys and values on top.
     */
    public void settings(Object... pairs) throws Exception {
        // Every ${stub} placeholder in the settings file becomes this stub's base URL, so the
        // settings point at this run's server.
        JSONObject settings = new JSONObject(file("stubs/server/app-settings.json").replace("${stub}", stub.url("")));
        // Pairs alternate between key and value: settings("acunit", UNIT, "versioncode",
        // 579166474L) sets two keys. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) settings.put((String) pairs[i], pairs[i + 1]);
        MainApplication.prefManager.SaveStringData("backend_urls", stub.url("/servers"));
        Configs.getInstance().setCheckNetworkUrl(stub.url("/geo"));
        // commit writes synchronously, so the settings are stored before launch reads them.
        // reloadCounter is stored alongside them as 5.
        app.getSharedPreferences("my_app_conf_v3", Context.MODE_PRIVATE).edit()
                .putString("appSettings", settings.toString()).putInt("reloadCounter", 5).commit();
    }

    /** Starts the app on these settings (see settings) and runs it until MainActivity shows. */
    public com.cynovia.app.Activity.MainActivity startMain(Object... pairs) throws Exception {
        settings(pairs);
        launch();
        // Returns the MainActivity instance that is in front, so the caller can click its views
        // directly.
        return runUntil(com.cynovia.app.Activity.MainActivity.class);
    }

    /** The JSON bodies that the log collector received with this event. */
    public List<JSONObject> logs(String event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Loops over an array copy, so logs the stub adds during the loop do not disturb it.
        for (String body : stub.logs.toArray(new String[0])) {
            JSONObject log = new JSONObject(body);
            if (event.equals(log.optString("event"))) found.add(log);
        }
        return found;
    }

    /** Starts the manifest's launcher activity. */
    public void launch() {
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // run(0) still performs exactly one step, because run loops do-while, so the launcher
        // activity is created before this returns.
        run(0);
    }

    /** Runs the app for ms of real time. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Example: run(300) steps about every 5 ms plus the work done, until 300 ms of wall time
        // have passed.
        do step(); while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, failing after 20 s of real time. */
    public void runUntil(BooleanSupplier condition) {
        // The condition is checked only after a step, so a condition that is already true still
        // costs one step.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
        }
    }

    /** Runs the app until an activity of the class is in front, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> type) {
        // top() is null before any screen exists, and isInstance(null) is false, so this keeps
        // waiting in that case.
        runUntil(() -> type.isInstance(top()));
        return (T) top();
    }

    /** Moves the clock on by ms at once, as when the phone lies idle. */
    public void advance(long ms) {
        // idleFor runs at once every task due within ms, without waiting. The following step then
        // adds only the real time that has passed since the last step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        step();
    }

    public Activity top() {
        // null while no activity has been started.
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    /** Sends the app to the background (onPause and onStop of the screen in front). */
    public void background() {
        // Records the controller in stopped, so that step does not stop it again if it finishes
        // while in the background.
        stopped.add(running.get(running.size() - 1).pause().stop());
        step();
    }

    public void foreground() {
        // restart and resume return the same controller, so it is removed from stopped by
        // identity.
        stopped.remove(running.get(running.size() - 1).restart().resume());
        step();
    }

    private void step() {
        long now = System.currentTimeMillis();
        // Math.max keeps the idle span from being negative if the wall clock moves backwards.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(0, now - lastRealTime)));
        lastRealTime = now;
        Intent intent;
        // Takes the Intents that ShadowApplication recorded, oldest first; each one is returned
        // only once, so each is handled once.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            // Only explicit Intents for this package's own components become activities; share,
            // view and mail Intents are only recorded in started.
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) continue;
            try {
                // Follows Android's order: the previous screen pauses, the new one is set up
                // through create, start and resume, and only then does the previous one stop.
                ActivityController<? extends Activity> previous = running.isEmpty() ? null : running.get(running.size() - 1);
                if (previous != null) previous.pause();
                running.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
                if (previous != null) stopped.add(previous.stop());
            } catch (ClassNotFoundException e) {
                // A component class that is not on the classpath fails the test immediately.
                throw new AssertionError(e);
            }
        }
        // Loops over a copy because finishing controllers are removed from running inside the
        // loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            if (controller.get().isFinishing()) {
                running.remove(controller);
                // stopped.remove returns false for a controller that is still started; that
                // controller is paused and stopped first, so destroy always comes after a stop.
                if (!stopped.remove(controller)) controller.pause().stop();
                controller.destroy();
            }
        }
        // A final idle runs whatever the launches and teardowns above have just posted.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Gives other threads 5 ms of real time between steps.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The last Intent the app started other than for its own screens. */
    public Intent lastOutside() {
        // Steps first, so that Intents started but not yet collected are counted.
        step();
        // Searches from newest to oldest, so the most recent outside Intent wins.
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) return intent;
        }
        return null;
    }

    public void stop() {
        stub.stop();
    }

    /** The app's process-wide state, as a fresh process has it. */
    private static void resetStatics() throws Exception {
        // Stops any tunnel and stats listeners that an earlier test left in the V2ray library's
        // static controller.
        V2rayController.unRegisterV2rayStatsListeners();
        V2rayController.StopV2ray(null);
        for (String name : new String[]{"isAdsShowing", "isShowingProgress", "isMinimized", "isConnectedToAdServer", "isConnectedToAdServerForDisconnecting"}) {
            set(MainApplication.class, name, false);
        }
        for (String name : new String[]{"timer", "adServerCountDownTimer", "lastConnectedServer", "lastConnectedAdServer", "lastLaunchedActivity", "Country", "currentActivity"}) {
            set(MainApplication.class, name, null);
        }
        set(Configs.class, "instance", null);
        set(Configs.class, "Values", null);
        set(com.cynovia.app.Helper.RemoteLogger.class, "instance", null);
        set(com.cynovia.app.Helper.AdHelper.class, "instance", null);
        set(com.cynovia.app.Application.DataManager.class, "Servers", null);
        set(com.cynovia.app.Application.DataService.class, "isDataLoaded", false);
        set(com.cynovia.app.Application.VpnServiceImpl.class, "selectedServer", null);
        set(com.cynovia.app.Application.VpnServiceImpl.class, "Server_ID", null);
        set(com.cynovia.app.Application.VpnServiceImpl.class, "currentState", 4329);
        set(com.cynovia.app.Helper.UIHelper.class, "canceled", false);
        set(com.cynovia.app.Helper.UIHelper.class, "connected", false);
        // ProcessLifecycleOwner lives as long as the process: give it a fresh lifecycle that
        // this run's MainApplication observes.
        Object owner = androidx.lifecycle.ProcessLifecycleOwner.get();
        set(owner, "mStartedCounter", 0);
        set(owner, "mResumedCounter", 0);
        set(owner, "mPauseSent", true);
        set(owner, "mStopSent", true);
        // Zeroed counters with mPauseSent and mStopSent set to true match a process with no
        // started activity. The new registry begins at ON_CREATE, so the first activity start
        // again sends ON_START and ON_RESUME to the observer added below.
        androidx.lifecycle.LifecycleRegistry registry = new androidx.lifecycle.LifecycleRegistry((androidx.lifecycle.LifecycleOwner) owner);
        registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_CREATE);
        set(owner, "mRegistry", registry);
        registry.addObserver(MainApplication.instance);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // A Class target means a static field, which is set with a null receiver; any other object
        // has its own instance field set.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField looks only in that exact class, not its superclasses; a wrong name
        // throws NoSuchFieldException and fails the host's construction.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
