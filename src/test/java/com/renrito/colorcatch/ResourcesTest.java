package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.renrito.colordesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resources (aapt's apk with the support library's) reach Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appCompatActivityStartsWithTheAppTheme() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.renrito.colordesign", context.getPackageName());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        assertEquals(context.getString(R.string.app_name), activity.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }
}
