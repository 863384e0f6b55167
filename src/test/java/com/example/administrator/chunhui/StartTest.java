/*
 * Launches the app under Robolectric through AppDriver and checks that the screen it lands on is
 * MainActivity, with index_first_Fragment as its first fragment.
 */
package com.example.administrator.chunhui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.example.administrator.chunhui.activity.MainActivity;
import com.example.administrator.chunhui.fragment.index_first_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher entry's splash hands over to MainActivity, which shows the home tab. */
    @Test
    public void launcherOpensHomeTab() throws Exception {
        // AppDriver.useServer is called before start, so the launch runs with whatever server
        // setup it makes.
        AppDriver.useServer();
        Activity screen = AppDriver.start();
        // Checking the class first means a wrong screen fails here with a clear message, not as a
        // ClassCastException on the next line.
        assertEquals(MainActivity.class, screen.getClass());
        // If no fragment has been added yet, get(0) throws IndexOutOfBoundsException and the test
        // fails.
        assertTrue(((AppCompatActivity) screen).getSupportFragmentManager().getFragments().get(0)
                instanceof index_first_Fragment);
    }
}
