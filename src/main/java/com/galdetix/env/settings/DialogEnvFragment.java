/*
 * Dialog listing the environments for one project. parseArguments loads the rows from
 * EnvSelectionStore, which also seeds the selected env with the one passed in. Clicks store the
 * row's env and move the single selection, and Save hands the project name and selected env to
 * CoreDataStore's data-change callback, then closes. The list held in items is the store's own
 * reused list, so selection flags written here are the store's flags too.
 */
package com.galdetix.env.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.R;
import com.galdetix.env.framework.BaseDialogFragment;
import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.framework.recyclerview.Selectable;
import com.galdetix.env.repository.EnvConstants;
import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.List;

public class DialogEnvFragment extends BaseDialogFragment {
    /**
     * Argument keys read in parseArguments; EnvSettingsFragment fills them.
     */
    public static final String PROJECT_NAME = "project_name";
    public static final String ENV_NAME = "env_name";

    RecyclerView recyclerView;
    DialogEnvAdapter adapter;
    String projectName;
    private List<DTOEnvItem> items;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_env_dialog_fragment;
    }

    @Override
    protected void parseArguments(@NonNull Bundle bundle) {
        super.parseArguments(bundle);
        projectName = bundle.getString(PROJECT_NAME);
        String env = bundle.getString(ENV_NAME);

        // An env that is not among the fixed keys selects the last, custom row and stores that env
        // on it.
        items = EnvSelectionStore.getInstance().selectEnv(env);

    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        if (root == null) {
            return;
        }
        recyclerView = root.findViewById(R.id.rv_env_container_dialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DialogEnvAdapter(getActivity());
        adapter.setDataList(items);
        recyclerView.setAdapter(adapter);
        // Runs after adapter is assigned; otherwise the null check in bindButtons would skip the
        // item-click listener.
        bindButtons(root);
    }

    private void bindButtons(View root) {
        if (root != null) {
            root.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String env = EnvSelectionStore.getInstance().getSelectedEnv();
                    // If nothing is chosen, or the custom row is chosen with its placeholder still
                    // in place, a notice is shown and the dialog stays open.
                    if (TextUtils.isEmpty(env) || TextUtils.equals(env, EnvConstants.CUSTOM_ENV)) {
                        Toast.makeText(getActivity(), R.string.notice_save, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (CoreDataStore.getDataChangeCallback() != null) {
                        // With no callback registered the dialog still closes, but nothing is
                        // updated.
                        CoreDataStore.getDataChangeCallback().dataChange(projectName, env);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        if (null != adapter) {
            adapter.setItemClick(new IItemClick() {
                @Override
                public void onItemClick(Object o) {
                    handleItemClick((DTOEnvItem) o);
                }

                public void handleItemClick(DTOEnvItem item) {
                    if (!DTOEnvItem.isValidate(item)) {
                        return;
                    }
                    // Stores the row's env; for the custom row this is the placeholder until its
                    // text is saved, which happens when setSelected runs in selectItem.
                    EnvSelectionStore.getInstance().setSelectedEnv(item.env);
                    selectItem(item);
                }
            });
        }
    }

    private void selectItem(DTOEnvItem item) {
        if (adapter == null) {
            return;
        }
        //取消所有选中
        setItemSelected(adapter.getSelectedPosition(), false);
        //找到选中的item在列表中的location
        int index = items.indexOf(item);
        setItemSelected(index, true);
        adapter.setSelectedPosition(index);
    }

    private void setItemSelected(int index, boolean selected) {
        // index must lie in 0..items.size()-1; a null recyclerView also makes this a no-op.
        if (recyclerView == null
                || index < 0
                || index > items.size() - 1) {
            return;
        }
        // The model flag goes first, so the custom row's holder sees itself selected and saves its
        // text. Off-screen rows have no holder; their flag is shown when they are bound.
        items.get(index).setSelected(selected);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder instanceof Selectable) {
            ((Selectable) holder).setSelected(selected);
        }
    }


}
