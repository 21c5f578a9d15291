/*
 * Binds a plain row of the env picker: it shows the item's name and checks the box from the item's
 * selected flag. setSelected only moves the check mark, while the item's own flag is set by the
 * dialog, and clicks reach the adapter's listener instead of onItemClicked.
 */
package app.env.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnvItem;

import app.framework.ui.base.list.BaseViewHolder2;

public class EnvSelectorViewHolder extends BaseViewHolder2<DTOEnvItem> {

    public TextView titleView;
    public CheckBox checkBox;

    public EnvSelectorViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClicked(View itemView, DTOEnvItem data) {

    }

    @Override
    public void initView() {
        titleView = findView(R.id.tv_select_title);
        checkBox = findView(R.id.cb_select);
    }

    @Override
    public void bindData(DTOEnvItem data) {
        if (!DTOBaseModel.isValidate(data)) {
            return;
        }
        titleView.setText(data.envName);
        checkBox.setChecked(data.selected);
    }

    @Override
    public boolean isSelected(DTOEnvItem data) {
        return DTOBaseModel.isValidate(data) && data.selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // checkBox stays null until initView has run.
        if (checkBox != null) {
            checkBox.setChecked(selected);
        }
    }
}
