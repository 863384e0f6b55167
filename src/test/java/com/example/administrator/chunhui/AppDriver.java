package com.example.administrator.chunhui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.administrator.chunhui.myutil.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app the way the launcher does, against the backend stand-in.
 */
public final class AppDriver {
    private static BackendServer server;

    private AppDriver() {
    }

    /** Starts the backend stand-in once per JVM on a free port and points the app at it. */
    public static BackendServer useServer() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        AppUtil.MyURL = server.baseUrl() + "/api";
        AppUtil.MSG = server.baseUrl() + "/sms?phone=";
        return server;
    }

    /** Launches the manifest's launcher entry, lets its 2 s splash pass and returns the screen it started. */
    public static Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> entry = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(entry, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return next(splash);
    }

    /** Builds and shows the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(10);
        }
    }
}
