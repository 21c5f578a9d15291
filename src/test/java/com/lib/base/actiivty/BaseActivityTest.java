/*
 * Checks the base activity behaviour through HostActivity, an ImmersiveActivity subclass with a
 * single FrameLayout container that counts the fragment hooks. The tests cover the immersive
 * layout flags, the add, replace and remove fragment helpers with their callbacks, and a loading
 * dialog that is shown once and dismissed when the activity is destroyed.
 */
package com.lib.base.actiivty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.lib.base.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class HostActivity extends ImmersiveActivity {
        /**
         * A fixed id for the container so tests can find it and place fragments in it without a
         * layout resource.
         */
        static final int CONTAINER = 0x7f0a1234;
        /**
         * Counts of onFragmentAdded and onFragmentRemoved calls, read directly by the tests.
         */
        int added;
        int removed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }

        @Override
        protected void onFragmentAdded() {
            added++;
        }

        @Override
        protected void onFragmentRemoved() {
            removed++;
        }
    }

    @Before
    public void setUp() {
        AppConfig.application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void immersiveActivityLaysContentOutUnderTheStatusBar() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        View content = activity.findViewById(HostActivity.CONTAINER);
        // The content view fits system windows while the decor asks for a fullscreen layout, so
        // content is laid out under the status bar but padded clear of it.
        assertTrue(content.getFitsSystemWindows());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
    }

    @Test
    public void fragmentHelpersAddReplaceAndRemove() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Fragment first = new Fragment();
        activity.addFragmentWithTag(HostActivity.CONTAINER, first, "first");
        assertSame(first, activity.getSupportFragmentManager().findFragmentByTag("first"));
        // Adding by tag calls onFragmentAdded once.
        assertEquals(1, activity.added);

        Fragment second = new Fragment();
        activity.replaceFragmentWithTag(HostActivity.CONTAINER, second, "second");
        // Replacing drops the first fragment from the manager entirely.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("first"));
        assertTrue(second.isAdded());

        activity.removeFragmentByTag("second");
        // Removal is checked only after pending transactions run, so removeFragmentByTag need not
        // execute at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(second.isAdded());
        // removed is 1 after both the replace and the remove, so the hook fired once across them.
        assertEquals(1, activity.removed);
    }

    @Test
    public void loadingDialogShowsOnceAndGoesWithTheActivity() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        activity.toggleLoading(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // A second toggleLoading(true) must reuse the showing dialog rather than open another.
        activity.toggleLoading(true);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Destroying the activity dismisses the dialog.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isDestroyed());
    }
}
