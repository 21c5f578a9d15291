/*
 * Binds the editable custom row of the env picker: it shows the item's name and checked state,
 * fills the text field from the item's env unless that env is the "#custom#" marker, and allows
 * editing only while checked. One TextWatcher sends each edit to saveCustomEnv, which writes the
 * text to EnvManager as the pending env only while the bound item is selected; setSelected(true)
 * does the same once for the text already present.
 */
package app.env.ui;

import app.env.EnvManager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdetix.env.R;
import com.galdetix.env.repository.model.DTOBaseModel;
import com.galdetix.env.repository.model.DTOEnvItem;

import app.framework.ui.base.list.BaseViewHolder2;

/**
 * Row for a free-text environment: while this row is checked, every edit is pushed into EnvManager
 * as the pending env.
 */
public class CustomEnvViewHolder extends BaseViewHolder2<DTOEnvItem> {
    /**
     * Item currently bound; the TextWatcher reads it at edit time, so it follows the latest
     * bindData call.
     */
    public DTOEnvItem item2;
    public EditText customEditText;
    public TextView titleView;
    public CheckBox checkBox;

    public CustomEnvViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Null text is ignored; otherwise the text replaces EnvManager's pending env only when item2
     * is valid and flagged selected, so edits in an unchecked row change nothing.
     */
    private void saveCustomEnv(Editable s) {
        if (s == null) {
            return;
        }
        if (isSelected(item2)) {
            EnvManager.getInstance().setSelectedEnv(s.toString());
        }
    }

    private void attachTextWatcher() {
        if (customEditText != null) {
            customEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    saveCustomEnv(s);
                }
            });
        }
    }

    @Override
    public void initView() {
        titleView = findView(R.id.tv_select_title);
        customEditText = findView(R.id.edt_custom);
        checkBox = findView(R.id.cb_select);
        attachTextWatcher();
    }

    @Override
    public void onItemClicked(View itemView, DTOEnvItem data) {
    }

    @Override
    public void bindData(DTOEnvItem data) {
        if (!DTOBaseModel.isValidate(data)) {
            return;
        }
        // Set before setText below, because setText fires the TextWatcher and saveCustomEnv must
        // test this item, not the previous one.
        this.item2 = data;
        titleView.setText(data.envName);
        checkBox.setChecked(data.selected);
        // For the "#custom#" marker the field keeps its current text; for another env, e.g. "abc",
        // the field shows "abc" and the cursor moves to index 3, the end.
        if (!TextUtils.equals(data.env, "#custom#")) {
            customEditText.setText(data.env);
            if (!TextUtils.isEmpty(data.env)) {
                customEditText.setSelection(data.env.length());
            }
        }
    }

    @Override
    public boolean isSelected(DTOEnvItem data) {
        return DTOBaseModel.isValidate(data) && data.selected;
    }

    @Override
    public void setSelected(boolean selected) {
        if (checkBox != null) {
            checkBox.setChecked(selected);
        }
        customEditText.setEnabled(selected);
        if (customEditText != null && selected) {
            saveCustomEnv(customEditText.getText());
        }
    }
}
