/*
 * Row holder for the custom environment: a title, a checkbox and a text box whose contents become
 * the selected env in EnvSelectionStore. Text is saved on every edit and when the row becomes
 * selected, but only while the bound item's selected flag is set. DialogEnvFragment therefore has
 * to set that flag before calling setSelected.
 */
package com.galdetix.env.settings;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.BaseViewBinder;
import com.galdetix.env.repository.EnvConstants;
import com.galdetix.env.repository.model.DTOEnvItem;

public class DialogEnvCustomSelectViewHolder extends BaseViewBinder {

    private TextView titleView;
    private EditText customEdit;
    private CheckBox checkBox;
    /**
     * Last valid item passed to bindItem; saveCustomEnv checks its selected flag.
     */
    private DTOEnvItem currentItem;

    DialogEnvCustomSelectViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindView(View itemView, Object item) {
        onBindItemView(itemView, ((DTOEnvItem) item));
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findView(R.id.tv_select_title);
        customEdit = (EditText) findView(R.id.edt_custom);
        checkBox = (CheckBox) findView(R.id.cb_select);
        // The watcher is attached when the views are looked up and is never removed, so it keeps
        // saving across rebinds.
        addCustomTextWatcher();
    }

    protected void onBindItemView(View itemView, DTOEnvItem item) {

    }

    private void addCustomTextWatcher() {
        if (customEdit != null) {
            customEdit.addTextChangedListener(new TextWatcher() {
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
    public void bind(Object o) {
        bindItem(((DTOEnvItem) o));
    }

    public void bindItem(DTOEnvItem item) {
        // An invalid item leaves the views and currentItem from the previous bind.
        if (!DTOEnvItem.isValidate(item)) {
            return;
        }
        currentItem = item;
        titleView.setText(item.envName);
        checkBox.setChecked(item.selected);
        // The placeholder is not shown as text; any other env, such as a host:port chosen earlier,
        // fills the box with the cursor at its end.
        if (!TextUtils.equals(item.env, EnvConstants.CUSTOM_ENV)) {
            customEdit.setText(item.env);
            if (!TextUtils.isEmpty(item.env)) {
                customEdit.setSelection(item.env.length());
            }
        }
    }

    @Override
    public boolean isSelected(Object o) {
        return isItemSelected((DTOEnvItem) o);
    }

    public boolean isItemSelected(DTOEnvItem item) {
        return DTOEnvItem.isValidate(item) && item.selected;
    }

    @Override
    public void setSelected(boolean selected) {
        if (checkBox != null) {
            checkBox.setChecked(selected);
        }
        customEdit.setEnabled(selected);

        if (customEdit != null && selected) {
            // Saves the text already in the box, so selecting the row without typing still records
            // it.
            saveCustomEnv(customEdit.getText());
        }
    }

    private void saveCustomEnv(Editable editable) {
        // Checks currentItem, not the checkbox, so text typed while another row is selected is not
        // stored.
        if (editable != null && isItemSelected(currentItem)) {
            //存储环境
            EnvSelectionStore.getInstance().setSelectedEnv(editable.toString());
        }
    }
}
