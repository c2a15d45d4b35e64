/*
 * Boots the app under Robolectric with native graphics, opens one activity and runs what its start
 * posted to the main looper. It then prints the visible view tree and renders the decor view to a
 * PNG. Host.start runs first so that providers and local servers exist before the activity's code
 * reaches them.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's start: Robolectric starts the app as Android does (the manifest's Application, then
 * the launcher Activity, or the Activity named by -Dactivity=... as the app reaches it: see
 * Callers), draws the screen into
 * screen.png in the build folder and prints the visible views with their ids and texts.
 * Run: mvn -q test -Dtest=host.Start -Dsurefire.failIfNoSpecifiedTests=false [-Dactivity=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.start();
        // With no -Dactivity, the launcher activity is taken from the manifest; a package without
        // a launcher intent would throw a NullPointerException here.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            name = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .getComponent().getClassName();
        }
        Activity activity = Callers.open(name);
        // Runs work posted during the start so the printed tree and the picture show its results.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName());
        print(root, "");
        // A view not yet laid out has size 0, which createBitmap rejects, so each side is at least
        // 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException for ids not in the
            // resources, such as generated ones, so the raw number is printed instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
