/*
 * Checks that ToastCompat shows a toast requested from a background thread once the main looper
 * runs, and shows none for empty text or when AppConfig.application is null.
 */
package com.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.base.compat.ToastCompat;
import com.lib.base.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastCompatTest {

    @Test
    public void toastFromBackgroundThreadShowsOnMain() throws Exception {
        AppConfig.application = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(() -> ToastCompat.showShortToast("saved"));
        worker.start();
        worker.join();
        // The toast only appears once the main looper runs what the worker posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextOrNoApplicationShowsNothing() {
        AppConfig.application = RuntimeEnvironment.getApplication();
        ToastCompat.showShortToast("");
        // Set to null only after the empty-text call, so that call had an application and still
        // showed nothing.
        AppConfig.application = null;
        ToastCompat.showLongToast("late");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
