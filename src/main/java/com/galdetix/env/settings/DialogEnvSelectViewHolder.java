/*
 * Row holder for a fixed environment: shows its name and a checkbox that mirrors the item's
 * selected flag.
 */
package com.galdetix.env.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.BaseViewBinder;
import com.galdetix.env.repository.model.DTOEnvItem;

public class DialogEnvSelectViewHolder extends BaseViewBinder {

    private TextView titleView;
    private CheckBox checkBox;


    public DialogEnvSelectViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findView(R.id.tv_select_title);
        checkBox = (CheckBox) findView(R.id.cb_select);
    }

    @Override
    public void bind(Object o) {
        bindItem(((DTOEnvItem) o));
    }

    public void bindItem(DTOEnvItem item) {
        // An invalid item leaves the previous title and check state on the recycled row.
        if (!DTOEnvItem.isValidate(item)) {
            return;
        }
        titleView.setText(item.envName);
        checkBox.setChecked(item.selected);
    }

    @Override
    public boolean isSelected(Object o) {
        return isItemSelected((DTOEnvItem) o);
    }

    public boolean isItemSelected(DTOEnvItem item) {
        // Reads the model flag, which DialogEnvFragment updates before calling setSelected.
        return DTOEnvItem.isValidate(item) && item.selected;
    }

    @Override
    protected void bindView(View itemView, Object item) {
        onBindItemView(itemView, ((DTOEnvItem) item));
    }

    /**
     * Empty hook that bindView forwards to.
     */
    protected void onBindItemView(View itemView, DTOEnvItem item) {
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the checkbox changes here; DialogEnvFragment keeps the item's selected flag, and
        // the row shows it again when rebound.
        if (checkBox != null) {
            checkBox.setChecked(selected);
        }
    }
}
