package com.example.administrator.chunhui.myutil;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities registered here are all finished together, e.g. when the app exits.
 */
public class AppActivityManag {
    public static List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void finishActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
