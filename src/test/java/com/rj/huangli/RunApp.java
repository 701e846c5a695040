package com.rj.huangli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import com.rj.huangli.app.TestCalendarApplication;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app outside the test suite: JUnitCore runs Launch under Robolectric, which creates
 * the app (TestCalendarApplication: the local server stand-in, the app's server settings pointed at it,
 * then CalendarApplication), then the manifest's launcher activity, prints its view tree and saves a PNG of the window. Run: mvn -q test-compile exec:exec   (not picked up by surefire: no Test suffix).
 */
public final class RunApp {
    /**
     * JUnitCore runs Launch under the Robolectric runner, so the app and its launcher activity get
     * an Android environment outside Maven's test phase. The process exits 0 only when the run
     * passed, so a script can check the status.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            System.out.println("server stand-in: " + TestCalendarApplication.server.baseUrl());
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String name = launcher.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                // asSubclass fails if the launcher class is not an Activity. A missing class only
                // prints a line and returns, so that run still counts as a pass, with no dump or
                // screenshot.
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("launcher " + name + " is not in the build yet");
                return;
            }
            try (ActivityController<? extends Activity> c = Robolectric.buildActivity(type, launcher).setup()) {
                // Runs two seconds of the main looper's clock, including delayed posts, so work
                // the activity schedules at start shows in the dump and the picture.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
                View root = c.get().getWindow().getDecorView();
                dump(root, 0);
                // The app.screenshot system property overrides the path, which is relative to the
                // working directory.
                String png = System.getProperty("app.screenshot", "target/app.png");
                // setup() has made the window visible and laid out. A zero width or height would
                // make createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            }
        }

        /**
         * Skips invisible and gone views together with their whole subtree. Each level indents two
         * spaces, and a TextView's text follows its class name in quotes.
         */
        private static void dump(View v, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
            System.out.println(line);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
