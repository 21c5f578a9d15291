/*
 * Drives the environment-settings screen, with two registered projects, through real clicks. It
 * checks that the chosen environment reaches JalvaVex and survives rebuilt singletons, that a
 * custom environment is refused while blank, and that reboot restarts the app. setUp clears the
 * singletons, registers the projects, opens the settings, and builds the activity from the intent
 * that the call started.
 */
package app.env.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.JalvaVex;
import com.galdetix.env.R;
import com.galdetix.env.framework.FragmentContainerActivity;
import com.galdetix.env.repository.model.DTOEnv;
import com.lib.base.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.env.EnvManager;
import cache.CacheManager;

@RunWith(RobolectricTestRunner.class)
public class EnvSettingsFragmentTest {
    private FragmentContainerActivity activity;

    private static void idle() {
        // Runs the main looper's pending work, such as fragment transactions and posted updates,
        // before the test reads the UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        // The singletons are cleared first so each test starts from fresh instances built again
        // from the cache.
        CoreDataStore.instance = null;
        CacheManager.INSTANCE = null;
        EnvManager.instance = null;
        JalvaVex.init(app);
        JalvaVex.register("升级sdk", "upgrade");
        JalvaVex.register("用户中心SDK", "usercenterSDK");
        JalvaVex.openEnvSettings();
        // openEnvSettings only starts an activity. The started intent is captured and built into a
        // real activity, so the fragment it hosts is shown.
        Intent started = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        idle();
    }

    private EnvDialogFragment dialog() {
        // Both the per-project and the one-key dialogs are found under EnvSettingsFragment.TAG.
        return (EnvDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EnvSettingsFragment.TAG);
    }

    private void save() {
        dialog().getView().findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    public void listShowsProjectsAndAChoiceSticks() {
        RecyclerView list = activity.findViewById(R.id.rv_env_container);
        List<DTOEnv> rows = ((EnvListAdapter) list.getAdapter()).getItems();
        assertEquals(2, list.getChildCount());
        // Row order is not assumed, so the upgrade row's position is looked up by project name.
        int upgrade = rows.get(0).projectName.equals("upgrade") ? 0 : 1;
        TextView value = list.findViewHolderForAdapterPosition(upgrade).itemView.findViewById(R.id.tv_env_settings_value);
        assertEquals("online", value.getText().toString());

        list.findViewHolderForAdapterPosition(upgrade).itemView.performClick();
        idle();
        // Position 1 in the choice list is expected to be "st2", checked right after saving.
        dialog().recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        save();

        assertEquals("st2", JalvaVex.getProjectEnv("upgrade"));
        assertEquals("online", JalvaVex.getProjectEnv("usercenterSDK"));
        idle();
        // The row is fetched again after idling, because the list may rebind the row with a new
        // view after the save.
        value = list.findViewHolderForAdapterPosition(upgrade).itemView.findViewById(R.id.tv_env_settings_value);
        assertEquals("st2", value.getText().toString());
        // Once the cached singletons are dropped, the value must come from storage, so "st2"
        // proves the choice was persisted.
        CoreDataStore.instance = null;
        CacheManager.INSTANCE = null;
        assertEquals("st2", JalvaVex.getProjectEnv("upgrade"));
    }

    @Test
    public void customEnvironmentMustBeFilledIn() {
        // The one-key button opens a single dialog whose choice is applied to every project, as
        // the dev1 checks for both projects show.
        activity.findViewById(R.id.tv_one_key).performClick();
        idle();
        // Position 4 is the custom-environment row, which holds the text field.
        RecyclerView.ViewHolder custom = dialog().recyclerView.findViewHolderForAdapterPosition(4);
        custom.itemView.performClick();
        save();
        // Saving with the custom field blank shows the notice toast and leaves the dialog open.
        assertEquals(activity.getString(R.string.notice_save), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isAdded());

        EditText field = custom.itemView.findViewById(R.id.edt_custom);
        field.setText("dev1");
        // Text that was typed and then cleared is still refused, so the environment stays online.
        field.setText("");
        save();
        assertEquals("online", JalvaVex.getProjectEnv("upgrade"));

        field.setText("dev1");
        save();
        assertEquals("dev1", JalvaVex.getProjectEnv("upgrade"));
        assertEquals("dev1", JalvaVex.getProjectEnv("usercenterSDK"));
        // A valid save closes the dialog, so it is either gone or no longer added.
        assertFalse(dialog() != null && dialog().isAdded());
    }

    @Test
    public void rebootStartsTheLauncherPageInANewTaskAndEndsTheProcess() {
        activity.findViewById(R.id.tv_reboot).performClick();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.telrovik.core.ui.flash.view.FlashActivity", restart.getComponent().getClassName());
        // The restart needs FLAG_ACTIVITY_NEW_TASK because the process is ended right after and
        // the launcher page must start in its own task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
