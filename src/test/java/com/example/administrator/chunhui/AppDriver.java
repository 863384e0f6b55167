package com.example.administrator.chunhui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.example.administrator.chunhui.myutil.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app the way the launcher does, against the backend stand-in.
 */
public final class AppDriver {
    private static BackendServer server;
    private static int phones;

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

    /**
     * Points the app at a proxy in front of the backend: every request waits delayMillis, and a request whose Nos is
     * given gets the given reply instead of the backend's; a reply that is a number is sent as that HTTP status with no
     * body, as a failing server or network gives. The next useServer() points the app back at the backend.
     */
    public static void proxy(final int delayMillis, String... nosAndReplies) throws Exception {
        final BackendServer backend = useServer();
        final Map<String, String> replies = new HashMap<>();
        for (int i = 0; i < nosAndReplies.length; i += 2) {
            replies.put(nosAndReplies[i], nosAndReplies[i + 1]);
        }
        final Pattern nos = Pattern.compile("Nos(?:=|\"[\\s\\S]*?\\r\\n\\r\\n)(\\w+)");
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/", exchange -> {
            byte[] request = readAll(exchange.getRequestBody());
            Matcher m = nos.matcher(new String(request, "UTF-8"));
            String canned = m.find() ? replies.get(m.group(1)) : null;
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (canned != null && canned.matches("\\d+")) {
                exchange.sendResponseHeaders(Integer.parseInt(canned), -1);
                exchange.close();
                return;
            }
            byte[] reply;
            if (canned != null) {
                reply = canned.getBytes("UTF-8");
            } else {
                HttpURLConnection forward = (HttpURLConnection) new URL(backend.baseUrl() + exchange.getRequestURI()).openConnection();
                forward.setRequestMethod(exchange.getRequestMethod());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null) {
                    forward.setRequestProperty("Content-Type", type);
                }
                if (request.length > 0) {
                    forward.setDoOutput(true);
                    try (OutputStream out = forward.getOutputStream()) {
                        out.write(request);
                    }
                }
                try (InputStream in = forward.getInputStream()) {
                    reply = readAll(in);
                }
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        proxy.start();
        String base = "http://127.0.0.1:" + proxy.getAddress().getPort();
        AppUtil.MyURL = base + "/api";
        AppUtil.MSG = base + "/sms?phone=";
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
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

    /**
     * Registers a new phone on the backend and stores the login record the way LoginActivity does after ch2 and ch3.
     * Returns the user's mark.
     */
    public static String login() throws Exception {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L + (++phones));
        post("Nos", "ch1", "Name", phone, "Pwd", "secret12");
        String mark = post("Nos", "ch2", "Name", phone, "Pwd", "secret12").getJSONObject("Data").getString("mark");
        String data = post("Nos", "ch3", "UserID", mark).getString("Data");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Islogin", Context.MODE_PRIVATE).edit().putBoolean("Islogin", true).commit();
        context.getSharedPreferences("loginresult", Context.MODE_PRIVATE).edit().putString("login", data).commit();
        return mark;
    }

    /** Posts a form to the backend, as the app does, and returns the parsed reply. */
    public static JSONObject post(String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(AppUtil.MyURL).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSONObject.parseObject(new String(readAll(in), "UTF-8"));
        }
    }

    /** A finger drag on the view from y1 to y2. */
    public static void drag(View view, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y2, 0));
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
