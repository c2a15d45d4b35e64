/*
 * Checks under Robolectric that the manifest's launch Intent targets ColorcatchActivity and that
 * every activity declared in the package opens through Callers.open, with Host.start run before
 * each test. Failures are collected per activity instead of stopping at the first one, so a single
 * run reports every screen that would not open.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.renrito.colorcatch.gui.main.ColorcatchActivity;

import host.Callers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app starts from its manifest on its main screen, and every declared screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry must be the main screen, and this is checked before any activity is
        // opened.
        assertEquals(ColorcatchActivity.class.getName(), launch.getComponent().getClassName());
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Activity activity = Callers.open(info.name);
                assertEquals(info.name, activity.getClass().getName());
            } catch (Throwable e) {
                // Keeps the class name with the error so that the final assertion's message lists
                // every failing screen.
                failed.add(info.name + ": " + e);
                e.printStackTrace();
            }
        }
        // Requires more than ten declared activities, so a short or empty activity list cannot
        // pass just because nothing failed; the failure list is the message either way.
        assertTrue(failed.toString(), activities.length > 10);
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
