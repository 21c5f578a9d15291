/*
 * Finds the app's launcher activity from the package manager's launch intent, builds it with that
 * intent, and idles the main looper so work posted during start-up runs before anything is read.
 * It then goes through every root view registered with WindowManagerGlobal, putting the activity's
 * own decor first. For each window, describe adds to two shared buffers and the window is drawn
 * into one bitmap the size of the decor. Both buffers and the bitmap are produced only after all
 * windows have been visited.
 */
package com.telrovik.os;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric as a launcher would (the README's start command,
 * {@code mvn -B test -Dtest=AppStart}): the Application comes from the manifest, then the
 * launcher activity is started. Prints what the screen shows, its text and view tree (every
 * window, the activity's and any dialog's), and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and getComponent below would then throw a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // The class name is known only at run time, so the cast to an Activity class is unchecked.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs messages posted during start-up, so windows or views they add are present before
        // the dump.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's size, so any window larger than the decor, or placed beyond
        // it, is cut off at its edges.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        StringBuilder text = new StringBuilder();
        StringBuilder tree = new StringBuilder();
        // the activity's window first, then the windows over it (dialogs)
        List<String> names = new ArrayList<>(Arrays.asList(windows.getViewRootNames()));
        // Sorts on whether a window is not the decor, and false sorts before true. List.sort is
        // stable, so the remaining windows keep their registered order.
        names.sort((a, b) -> Boolean.compare(windows.getRootView(a) != decor, windows.getRootView(b) != decor));
        for (String name : names) {
            View root = windows.getRootView(name);
            tree.append("window ").append(name).append('\n');
            describe(root, 1, text, tree);
            // Each overlay first darkens everything drawn so far with a black layer at alpha 0x66,
            // which is 102 of 255 or about 40%, much like a dialog's dim.
            if (root != decor) canvas.drawColor(Color.argb(0x66, 0, 0, 0));
            int[] at = new int[2];
            // Each window is drawn at its on-screen position. save and restore stop one window's
            // translation from shifting the next.
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        System.out.println("Screen text:\n" + text);
        System.out.println("View tree:\n" + tree);
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png (" + screen.getWidth() + " x " + screen.getHeight() + ")");
    }

    private static void describe(View view, int depth, StringBuilder text, StringBuilder tree) {
        // A view that isn't VISIBLE is left out of both the tree and the text, and so is its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        tree.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        // Only positive ids are looked up, since View.NO_ID is -1. An id with no resource entry is
        // printed without a name instead of stopping the dump.
        if (view.getId() > 0) {
            try {
                tree.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String s = ((TextView) view).getText().toString();
            // Newlines are escaped on the tree line so each view stays on one line, while the text
            // block keeps the raw text.
            tree.append(" \"").append(s.replace("\n", "\\n")).append('"');
            text.append(s).append('\n');
        }
        tree.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, one level deeper, with two more spaces of
            // indent per level.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, text, tree);
        }
    }
}
