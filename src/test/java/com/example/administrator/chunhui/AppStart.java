package com.example.administrator.chunhui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.chunhui.myutil.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in Robolectric from the manifest's launcher entry, against the
 * backend named by the system property chunhui.server, and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + AppUtil.MyURL);
        Activity screen = AppDriver.start();
        StringBuilder shown = new StringBuilder(screen.getClass().getSimpleName());
        for (Fragment fragment : ((AppCompatActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                shown.append(" showing ").append(fragment.getClass().getSimpleName());
            }
        }
        System.out.println("reached: " + shown);
    }
}
