/*
 * Tests the privacy-consent dialogs through button clicks. It checks the callback order, whether
 * consent is stored under the show key, and that a stored consent skips the dialog. The warning
 * dialog shown after a refusal can either record consent or end with disagreement. setUp clears
 * the shown flag, so each test starts with the dialog due.
 */
package com.galdetix.epermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.permission.PermissionSp;

import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    /**
     * PermissionSp is read under this key with a default of true. Only a stored agreement makes it
     * false.
     */
    private static final String SHOW_KEY = "show_privacy_agreement_key";

    private FragmentActivity activity;
    private final PrivacyConfig config = new PrivacyConfig();
    /**
     * The callbacks are recorded in order, so tests compare the exact sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnPrivacyCallback callback = new OnPrivacyCallback() {
        @Override
        public void onAgreeClick() {
            calls.add("agree");
        }

        @Override
        public void onDisagreeClick() {
            calls.add("disagree");
        }

        @Override
        public void onPrivacyAndProtocolAgreed() {
            calls.add("agreed");
        }
    };

    @Before
    public void setUp() {
        EPermission.init(RuntimeEnvironment.getApplication());
        // The shown flag is cleared so this test's show call is not skipped because of an earlier
        // test.
        PermissionFlow.setPrivacyShown(false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private AbstractPmsDialog show() {
        EPermission.checkAndShowPrivacyDialogIfNeed(activity, config, callback);
        return dialog("PmsPrivacyDialog");
    }

    private AbstractPmsDialog dialog(String tag) {
        // The fragment transaction that adds a dialog runs only after the main looper is idled, so
        // lookups come after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return (AbstractPmsDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void agreeingStoresConsentAndCallsBack() {
        AbstractPmsDialog privacy = show();
        assertTrue(privacy.getViewCreated());

        privacy.getPositiveButton().performClick();
        // a second tap within the click interval is dropped
        privacy.getPositiveButton().performClick();

        // Agreeing gives "agree" and then "agreed". The dropped second tap adds no further
        // entries.
        assertEquals(Arrays.asList("agree", "agreed"), calls);
        assertFalse(PermissionSp.getBoolean(SHOW_KEY, true));
        assertNull(dialog("PmsPrivacyDialog"));

        calls.clear();
        // With consent stored, no dialog is shown and only "agreed" is called back.
        assertNull(show());
        assertEquals(Arrays.asList("agreed"), calls);
    }

    @Test
    public void refusingAsksAgainThenDisagreesWithoutStoringConsent() {
        show().getNegativeButton().performClick();
        // Refusing the first dialog opens the warning dialog instead of ending the flow.
        AbstractPmsDialog warning = dialog("PmsPrivacyWarningDialog");
        assertNotNull(warning);

        warning.getNegativeButton().performClick();

        assertEquals(Arrays.asList("disagree"), calls);
        // A final refusal stores nothing, so the key still reads as its default true and the
        // dialog would be shown again.
        assertTrue(PermissionSp.getBoolean(SHOW_KEY, true));
        assertNull(dialog("PmsPrivacyWarningDialog"));
        assertNull(dialog("PmsPrivacyDialog"));
    }

    @Test
    public void agreeingOnTheWarningStoresConsent() {
        show().getNegativeButton().performClick();
        dialog("PmsPrivacyWarningDialog").getPositiveButton().performClick();

        // Agreeing on the warning gives the same callbacks and stored consent as agreeing on the
        // first dialog.
        assertEquals(Arrays.asList("agree", "agreed"), calls);
        assertFalse(PermissionSp.getBoolean(SHOW_KEY, true));
    }
}
