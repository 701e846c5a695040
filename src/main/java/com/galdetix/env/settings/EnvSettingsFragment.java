/*
 * Settings screen listing every project's current environment from CoreDataStore. Tapping a row,
 * or the one-key button, opens a single reused DialogEnvFragment with a project name and a
 * starting env. When that dialog saves, the data-change callback registered here writes the choice
 * into CoreDataStore and reloads the list. onDestroy closes the dialog and unregisters the
 * callback.
 */
package com.galdetix.env.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdetix.env.CoreDataStore;
import com.galdetix.env.R;
import com.galdetix.env.framework.ArgsBuilder;
import com.galdetix.env.framework.BaseFragment;
import com.galdetix.env.framework.recyclerview.IItemClick;
import com.galdetix.env.repository.EnvConstants;
import com.galdetix.env.repository.model.DTOEnv;
import com.galdetix.env.utils.ActivityUtil;
import com.galdetix.env.utils.StatusBarUtil;

public class EnvSettingsFragment extends BaseFragment {

    private static final String TAG = "EnvSettingsFragment";

    private RelativeLayout titleLayout;

    EnvSettingsAdapter adapter;
    //开关对话框
    DialogFragment envDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_env_settings_fragment;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        if (root == null) {
            return;
        }
        titleLayout = root.findViewById(R.id.rl_env_setting_title);
        StatusBarUtil.adjustForStatusBar(titleLayout);

        RecyclerView recyclerView = root.findViewById(R.id.rv_env_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EnvSettingsAdapter(getActivity());
        // The adapter gets the list as it is now; later changes show only after dataChange reloads
        // it.
        adapter.setDataList(CoreDataStore.getInstance().getAllEnvs());
        recyclerView.setAdapter(adapter);

        // Must follow adapter creation, since bindListeners registers nothing on a null adapter,
        // not even the data-change callback.
        bindListeners(root);
    }

    private void bindListeners(View root) {
        if (null != adapter) {
            adapter.setItemClick(new IItemClick() {
                @Override
                public void onItemClick(Object o) {
                    openEnvDialog((DTOEnv) o);
                }

                public void openEnvDialog(DTOEnv item) {
                    //显示选择窗口
                    if (getEnvDialog() == null) {
                        return;
                    }
                    ArgsBuilder arguments = ArgsBuilder.create();
                    arguments = arguments.put(DialogEnvFragment.PROJECT_NAME,
                            item.projectName)
                            .put(DialogEnvFragment.ENV_NAME, item.env);
                    envDialog.setArguments(arguments.build());
                    showDialog(envDialog);
                }
            });

            // Saving under ONE_KEY_PROJECT updates every project to env; any other name updates
            // just that project.
            CoreDataStore.setDataChangeCallback(new CoreDataStore.Callback() {
                @Override
                public void dataChange(String projectName, String env) {
                    if (TextUtils.equals(projectName, EnvConstants.ONE_KEY_PROJECT)) {
                        CoreDataStore.getInstance().updateAllEnv(env);
                    } else {
                        CoreDataStore.getInstance().updateEnv(projectName, env);
                    }
                    // Fetches the list again, then redraws every row.
                    adapter.setDataList(CoreDataStore.getInstance().getAllEnvs());
                    adapter.notifyDataSetChanged();
                }
            });
        }

        if (root != null) {
            root.findViewById(R.id.tv_one_key).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //显示选择窗口
                    if (getEnvDialog() == null) {
                        return;
                    }
                    ArgsBuilder arguments = ArgsBuilder.create();
                    arguments = arguments.put(DialogEnvFragment.PROJECT_NAME,
                            EnvConstants.ONE_KEY_PROJECT)
                            .put(DialogEnvFragment.ENV_NAME, EnvConstants.ENV_DEFAULT);
                    envDialog.setArguments(arguments.build());
                    showDialog(envDialog);
                }
            });

            root.findViewById(R.id.tv_reboot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            root.findViewById(R.id.iv_env_setting_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    private DialogFragment getEnvDialog() {
        // Null when ActivityUtil reports the activity unusable or isAlive is false, so callers
        // then skip opening.
        if (ActivityUtil.isActivityUnusable(getActivity())
                || !isAlive()) {
            return null;
        }
        if (envDialog == null) {
            final FragmentManager manager = getActivity().getSupportFragmentManager();
            //通过tag判断是否存在
            if (manager != null) {
                // Looks up a dialog already attached to the activity under TAG before falling back
                // to a new instance.
                envDialog = (DialogFragment) manager.findFragmentByTag(TAG);
            }
        }
        if (envDialog == null) {
            envDialog = new DialogEnvFragment();
        }
        return envDialog;
    }

    private void dismissDialog(DialogFragment dialog) {
        try {
            // Only an added dialog is dismissed; dismissAllowingStateLoss lets this run even after
            // the state is saved.
            if (dialog != null && dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog(DialogFragment dialog) {
        if (ActivityUtil.isActivityUnusable(getActivity())
                || dialog == null
                || !isAlive()) {
            return;
        }
        final FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager == null) {
            return;
        }

        try {
            // An already shown dialog is dismissed before being added again under TAG; failures
            // are printed, not thrown.
            dismissDialog(dialog);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, TAG);
            // commitAllowingStateLoss lets the dialog open after the activity state has been
            // saved, at the cost of it not being restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog(envDialog);
        envDialog = null;
        // Drops the callback, so a later save can't reach this fragment's adapter.
        CoreDataStore.setDataChangeCallback(null);
    }
}
