/*
 * Adapter for the env picker that mixes two row types chosen by each item's viewType: 0 gives a
 * plain checkable row, any other value the editable custom row.
 */
package app.env.ui;

import android.content.Context;
import android.view.View;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOEnvItem;

import app.framework.ui.base.list.BaseAdapter;
import app.framework.ui.base.list.BaseViewHolder2;

public class EnvSelectorAdapter extends BaseAdapter<BaseViewHolder2<DTOEnvItem>, DTOEnvItem> {

    public EnvSelectorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 0 ? R.layout.layout_dialog_selecter : R.layout.layout_dialog_custom_selecter;
    }

    @Override
    public BaseViewHolder2<DTOEnvItem> createViewHolder(View itemView, int viewType) {
        return viewType == 0 ? new EnvSelectorViewHolder(itemView) : new CustomEnvViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Any failure reading the item, such as a position out of range or a null item, is printed
        // and falls back to type 0, the plain row.
        try {
            return getItems().get(position).viewType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
