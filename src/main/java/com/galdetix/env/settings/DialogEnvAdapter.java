/*
 * Adapter for the environment dialog list, picking layout and holder from each item's viewType.
 */
package com.galdetix.env.settings;

import android.content.Context;
import android.view.View;

import com.galdetix.env.R;
import com.galdetix.env.framework.recyclerview.BaseRecyclerAdapter;
import com.galdetix.env.framework.recyclerview.BaseViewBinder;
import com.galdetix.env.repository.model.DTOEnvItem;

public class DialogEnvAdapter extends BaseRecyclerAdapter<BaseViewBinder<DTOEnvItem>, DTOEnvItem> {

    DialogEnvAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewBinder<DTOEnvItem> createViewBinder(View itemView, int viewType) {
        // Any viewType other than NORMAL, not just CUSTOM, gets the editable custom holder.
        return viewType == DTOEnvItem.NORMAL ?
                new DialogEnvSelectViewHolder(itemView) : new DialogEnvCustomSelectViewHolder(itemView);
    }

    @Override
    protected int getLayoutId(int itemViewType) {
        return itemViewType == DTOEnvItem.NORMAL ?
                R.layout.layout_dialog_selecter : R.layout.layout_dialog_custom_selecter;
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception while reading the item, such as an out-of-range position, falls back to 0,
        // which is DTOEnvItem.NORMAL, so the plain layout is used.
        try {
            return getDataList().get(position).viewType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


}
