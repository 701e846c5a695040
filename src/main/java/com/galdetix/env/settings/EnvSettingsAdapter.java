/*
 * Adapter for the settings list; every row, whatever its view type, uses layout_env_item and an
 * EnvSettingsViewHolder.
 */
package com.galdetix.env.settings;

import android.content.Context;
import android.view.View;

import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.BaseRecyclerAdapter;
import com.galdetix.env.framework.recyclerview.BaseViewBinder;

public class EnvSettingsAdapter extends BaseRecyclerAdapter {

    EnvSettingsAdapter(Context context) {
        super(context);
    }

    /**
     * Overridable factory that createViewBinder delegates to, letting a subclass supply another
     * holder.
     */
    protected EnvSettingsViewHolder createViewHolder(View itemView, int viewType) {
        return new EnvSettingsViewHolder(itemView);
    }

    @Override
    protected BaseViewBinder createViewBinder(View itemView, int viewType) {
        return createViewHolder(itemView, viewType);
    }

    @Override
    protected int getLayoutId(int itemViewType) {
        return R.layout.layout_env_item;
    }
}
