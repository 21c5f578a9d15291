/*
 * Lists every stored environment and lets the user change one project's env, or every project's
 * through the one-key button, via a reused EnvDialogFragment. A row or one-key click fetches or
 * creates that dialog, gives it the project name and starting env as arguments, and adds it under
 * TAG. The dialog reports a saved choice through the static CoreDataStore callback registered
 * here, which updates the store and reloads the list; onDestroy dismisses the dialog and clears
 * that callback.
 */
package app.env.ui;

import navigation.Params;

import app.env.util.ActivityUtils;
import com.lib.base.util.StatusBarUtils2;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.repository.model.DTOEnv;

import app.framework.ui.base.BaseFragment2;

public class EnvSettingsFragment extends BaseFragment2 {
    public static final String TAG = "EnvSettingsFragment";
    public RelativeLayout titleLayout;
    public DialogFragment dialogFragment;
    public EnvListAdapter adapter;

    private void setupListeners(View contentView) {
        if (adapter != null) {

            adapter.setItemClickListener(new IItemClick<DTOEnv>() {
                @Override
                public void onItemClick(DTOEnv data) {
                    // Called for its effect of setting dialogFragment; the return value is unused,
                    // and the field is what receives the arguments.
                    getDialog(EnvSettingsFragment.this);
                    Params params = Params.create()
                            .putString(EnvDialogFragment.ARG_PROJECT_NAME, data.projectName)
                            .putString(EnvDialogFragment.ARG_ENV_NAME, data.env);
                    dialogFragment.setArguments(params.getBundle());
                    showDialog(EnvSettingsFragment.this, dialogFragment);
                }
            });

            // CoreDataStore holds this callback statically and it refers to this fragment and its
            // adapter, so onDestroy clears it.
            CoreDataStore.setCallback(new CoreDataStore.Callback() {
                @Override
                public void dataChange(String projectName, String env) {
                    // The "one_key" project name, sent by the one-key button, switches every
                    // project to env; any other name updates only that project.
                    if (TextUtils.equals(projectName, "one_key")) {
                        // 修改整个env
                        CoreDataStore.getInstance().updateAllEnv(env);
                    } else {
                        // 修改单个env
                        CoreDataStore.getInstance().updateEnv(projectName, env);
                    }
                    // 重新加载数据
                    adapter.replaceItems(CoreDataStore.getInstance().getAllEnvs());
                    // Redraws all rows with the list just reloaded from the store.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (contentView != null) {
            // 修改整个环境
            contentView.findViewById(R.id.tv_one_key).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog(EnvSettingsFragment.this);
                    // Opens the picker for the "one_key" project starting at "online", so its save
                    // goes to the all-envs branch of the callback.
                    Params params = Params.create()
                            .putString(EnvDialogFragment.ARG_PROJECT_NAME, "one_key")
                            .putString(EnvDialogFragment.ARG_ENV_NAME, "online");
                    dialogFragment.setArguments(params.getBundle());
                    showDialog(EnvSettingsFragment.this, dialogFragment);
                }
            });

            contentView.findViewById(R.id.tv_reboot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A switched env is read when the process starts: the launcher page in a new
                    // task, then this process ends.
                    Context context = v.getContext().getApplicationContext();
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launch != null) {
                        context.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
                    }
                    Process.killProcess(Process.myPid());
                }
            });

            contentView.findViewById(R.id.iv_env_setting_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity is null once the fragment is detached, and the click then does
                    // nothing.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }

    }

    private static DialogFragment getDialog(EnvSettingsFragment fragment) {
        return fragment.getOrCreateDialog();
    }

    private static void showDialog(EnvSettingsFragment fragment, DialogFragment dialog) {
        fragment.showFragment(dialog);
    }

    /**
     * Dismisses only a dialog that is currently added; exceptions are printed and ignored.
     */
    private void dismissDialog(DialogFragment dialog) {
        try {
            if (dialog != null) {
                if (dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing unless the activity is usable, the dialog is non-null and this fragment is
     * active. An already added dialog is dismissed first so the reused instance is re-added under
     * TAG rather than added twice; commitAllowingStateLoss lets the commit run even after the
     * activity saved its state.
     */
    private void showFragment(DialogFragment fragment) {
        if (ActivityUtils.isActivityUnusable(getActivity())) {
            return;
        }
        if (fragment == null) {
            return;
        }
        if (!isActive()) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        try {
            dismissDialog(fragment);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, TAG);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, leaving the field as it was, when the activity is unusable or this fragment is
     * inactive. Otherwise it reuses the field, then a fragment already registered under TAG, such
     * as one restored after recreation, and only then creates a new EnvDialogFragment; a fragment
     * under TAG must be a DialogFragment for the cast.
     */
    private DialogFragment getOrCreateDialog() {
        if (ActivityUtils.isActivityUnusable(getActivity())) {
            return null;
        }
        if (!isActive()) {
            return null;
        }
        if (dialogFragment == null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
            }
        }
        if (dialogFragment == null) {
            dialogFragment = new EnvDialogFragment();
        }
        return dialogFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_env_settings_fragment;
    }

    @Override
    public void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        if (contentView == null) {
            return;
        }
        titleLayout = contentView.findViewById(R.id.rl_env_setting_title);
        StatusBarUtils2.applyStatusBarPadding(titleLayout);
        RecyclerView recyclerView = contentView.findViewById(R.id.rv_env_container);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EnvListAdapter(getActivity());
        // The adapter is created before setupListeners, which registers the row listener and the
        // store callback only when it exists.
        adapter.replaceItems(CoreDataStore.getInstance().getAllEnvs());
        recyclerView.setAdapter(adapter);
        setupListeners(contentView);
    }

    @Override
    public void onDestroy() {
        // After this, a save from a remaining dialog finds no callback and only closes the dialog.
        super.onDestroy();
        dismissDialog(dialogFragment);
        dialogFragment = null;
        CoreDataStore.setCallback(null);
    }

}
