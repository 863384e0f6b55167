package com.example.administrator.chunhui.myutil;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the order flow, finished together when the flow ends.
 */
public class XiadanActivityManag {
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
