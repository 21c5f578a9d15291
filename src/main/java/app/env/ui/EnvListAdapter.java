/*
 * Adapter for the settings list with a single row type: every item uses layout_env_item and is
 * bound by an EnvItemViewHolder.
 */
package app.env.ui;

import android.content.Context;
import android.view.View;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOEnv;

import app.framework.ui.base.list.BaseAdapter;

public class EnvListAdapter extends BaseAdapter<EnvItemViewHolder, DTOEnv> {
    public EnvListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.layout_env_item;
    }

    @Override
    public EnvItemViewHolder createViewHolder(View itemView, int viewType) {
        return new EnvItemViewHolder(itemView);
    }
}
