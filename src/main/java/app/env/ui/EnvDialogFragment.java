/*
 * Takes a project name and its current env name as arguments, asks EnvManager.selectEnv for the
 * choices and lists them with EnvSelectorAdapter. A row click moves the check mark and makes the
 * row's env EnvManager's pending env. Save reads that pending env back, refuses an empty value or
 * the "#custom#" marker with a toast, and otherwise hands project and env to the CoreDataStore
 * callback and closes. envItems must be filled by onArgumentsReceived before onContentViewReady
 * gives it to the adapter.
 */
package app.env.ui;

import app.env.EnvManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.framework.recyclerview.Selectable;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.List;

import app.framework.ui.base.BaseDialogFragment;

public class EnvDialogFragment extends BaseDialogFragment {
    public static final String ARG_PROJECT_NAME="project_name";
    public static final String ARG_ENV_NAME="env_name";
    public EnvSelectorAdapter adapter;
    public String projectName;
    public List<DTOEnvItem> envItems;
    public RecyclerView recyclerView;


    /**
     * Positions outside 0..size-1, such as the -1 that indexOf gives for an unknown item, are
     * ignored. An off-screen row has no holder, so findViewHolderForAdapterPosition returns null
     * and only the model changes; bindData reads the flag later. The holder is updated before the
     * model, so during its setSelected the item still has its old flag.
     */
    private void setItemSelected(int position, boolean selected) {
        if (this.recyclerView == null) {
            return;
        }
        if (position < 0 || position > this.envItems.size() - 1) {
            return;
        }
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof Selectable) {
            ((Selectable) holder).setSelected(selected);
        }
        this.envItems.get(position).setSelected(selected);
    }


    private void selectEnvItem(DTOEnvItem item) {
        if (this.adapter == null) {
            return;
        }

        // The old check mark is cleared before the new one is set; clicking the already checked
        // row clears and then re-checks it, leaving it checked.
        int lastItemIndex = this.adapter.getSelectedPosition();

        setItemSelected(lastItemIndex, false);

        int currentItemIndex = this.envItems.indexOf(item);

        setItemSelected(currentItemIndex, true);

        // Stores the new index, -1 when the item is not in envItems, as the row to clear on the
        // next click.
        this.adapter.setSelectedPosition(currentItemIndex);
    }


    private void bindActions(View contentView) {
        if (contentView != null) {
            View saveButton = contentView.findViewById(R.id.btn_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String env = EnvManager.getInstance().getSelectedEnv();
                    // An empty pending env or the "#custom#" marker is not saved; a toast is shown
                    // and the dialog stays open.
                    if (TextUtils.isEmpty(env)) {
                        Toast.makeText(getActivity(), R.string.notice_save, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.equals(env, "#custom#")) {
                        Toast.makeText(getActivity(), R.string.notice_save, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With no callback registered nothing is passed on, but the dialog still
                    // closes.
                    if (CoreDataStore.getCallback() != null) {
                        CoreDataStore.getCallback().dataChange(projectName, env);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        if (this.adapter != null) {
            this.adapter.setItemClickListener(new IItemClick<DTOEnvItem>() {
                @Override
                public void onItemClick(DTOEnvItem data) {
                    if (!DTOBaseModel.isValidate(data)) {
                        return;
                    }
                    // The row is checked first and its env then becomes the pending env, replacing
                    // any value written while the row was being checked.
                    selectItem(EnvDialogFragment.this, data);
                    EnvManager.getInstance().setSelectedEnv(data.env);
                }
            });
        }
    }

    private static void selectItem(EnvDialogFragment fragment, DTOEnvItem item) {
        fragment.selectEnvItem(item);
    }

    @Override
    public void onArgumentsReceived(@NonNull Bundle args) {
        super.onArgumentsReceived(args);
        this.projectName = args.getString(ARG_PROJECT_NAME);
        String env_name = args.getString(ARG_ENV_NAME);
        this.envItems = EnvManager.getInstance().selectEnv(env_name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_env_dialog_fragment;
    }

    @Override
    public void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        if (contentView == null) {
            return;
        }
        this.recyclerView = contentView.findViewById(R.id.rv_env_container_dialog);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new EnvSelectorAdapter(getActivity());
        // The adapter is created before bindActions, which registers the row listener only on a
        // non-null adapter.
        this.adapter.replaceItems(this.envItems);
        this.recyclerView.setAdapter(this.adapter);
        this.bindActions(contentView);
    }
}
