/*
 * Starts a local BackendServer and PushServer and points the app at them, then launches
 * LoginActivity under Robolectric with native graphics. After that it prints every visible text on
 * the screen and writes a 1080x1920 PNG of it. Both servers are wired before the activity is
 * built, so the login screen's first requests reach them. The main looper is then idled in short
 * steps so their replies can post. printTexts walks the view tree depth-first, parents before
 * children.
 */
package com.alberix.ManupatraAndroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alberix.ManupatraAndroid.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.BackendServer;
import stubs.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the back-end and push stand-ins on 127.0.0.1, points the app at them,
 * starts the launcher activity in Robolectric, prints the texts on the screen and saves a screenshot
 * to target/login-screen.png. Surefire's default includes leave it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        PushServer push = PushServer.start();
        backend.useForApp();
        push.useForApp();
        System.out.println("Back-end stand-in: " + backend.apiUrl() + "  push stand-in: " + push.url());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Twenty rounds of a 100 ms sleep followed by idling the main looper give background work
        // about two seconds to finish and run its callbacks on the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        // The action bar title is read separately because the walk over the decor view's TextViews
        // may not include it.
        if (activity.getSupportActionBar() != null) {
            System.out.println("  [action bar] " + activity.getSupportActionBar().getTitle());
        }

        // The decor view is measured and laid out by hand at exactly 1080x1920 so that it fills
        // the bitmap created for it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the maximum, though PNG is lossless and ignores it; the stream closes
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // The servers are stopped in reverse order of starting.
        push.stop();
        backend.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, and String.valueOf turns a missing hint into the
            // word null.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
