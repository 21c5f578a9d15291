/*
 * Binds one read-only row of the settings list, showing the env's name, project name and current
 * env value; it never reports or shows a selected state, and clicks reach the adapter's item
 * listener instead of onItemClicked.
 */
package app.env.ui;

import android.view.View;
import android.widget.TextView;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnv;

import app.framework.ui.base.list.BaseViewHolder2;

public class EnvItemViewHolder extends BaseViewHolder2<DTOEnv> {
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;

    public EnvItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClicked(View itemView, DTOEnv data) {

    }

    @Override
    public void initView() {
        titleView = findView(R.id.tv_env_settings_title);
        subtitleView = findView(R.id.tv_env_settings_subtitle);
        valueView = findView(R.id.tv_env_settings_value);
    }

    @Override
    public void bindData(DTOEnv data) {
        // Invalid data returns early, so a recycled row keeps the texts of its previous item.
        if(!DTOBaseModel.isValidate(data)){
            return;
        }
        titleView.setText(data.name);
        subtitleView.setText(data.projectName);
        valueView.setText(data.env);
    }

    @Override
    public boolean isSelected(DTOEnv data) {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {

    }
}
