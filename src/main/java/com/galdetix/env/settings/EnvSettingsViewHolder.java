/*
 * Row holder for the settings list, showing an environment's name, its project name and its
 * current env value; rows carry no selection state.
 */
package com.galdetix.env.settings;

import android.view.View;
import android.widget.TextView;

import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.BaseViewBinder;
import com.galdetix.env.repository.model.DTOEnv;

public class EnvSettingsViewHolder extends BaseViewBinder {

    private TextView nameView;
    private TextView subtitleView;
    private TextView valueView;

    EnvSettingsViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        nameView = (TextView) findView(R.id.tv_env_settings_title);
        subtitleView = (TextView) findView(R.id.tv_env_settings_subtitle);
        valueView = (TextView) findView(R.id.tv_env_settings_value);
    }

    @Override
    public void bind(Object o) {
        bindEnv(((DTOEnv) o));
    }

    @Override
    protected void bindView(View itemView, Object item) {
        onBindEnvView(itemView, ((DTOEnv) item));
    }

    /**
     * Empty hook that bindView forwards to, for subclasses.
     */
    protected void onBindEnvView(View itemView, DTOEnv env) {
    }

    @Override
    public boolean isSelected(Object o) {
        return isEnvSelected(((DTOEnv) o));
    }

    /**
     * No-op, and isEnvSelected always returns false: a click on this row opens the dialog instead
     * of marking the row.
     */
    @Override
    public void setSelected(boolean selected) {

    }

    public void bindEnv(DTOEnv env) {
        // Invalid entries clear whatever the recycled row showed before.
        if (!DTOEnv.isValidate(env)) {
            nameView.setText("");
            subtitleView.setText("");
            valueView.setText("");
            return;
        }
        // Each valid bind overwrites all three texts, so nothing from an earlier item stays.
        nameView.setText(env.name);
        subtitleView.setText(env.projectName);
        valueView.setText(env.env);
    }

    public boolean isEnvSelected(DTOEnv env) {
        return false;
    }
}
