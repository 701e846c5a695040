/*
 * Process-wide holder of the dialog rows and of the env currently chosen in the dialog. selectEnv
 * resets the selection to match an env and returns one list that is reused on every call. The
 * dialog holders and DialogEnvFragment then update selectedEnv as the user clicks or types.
 */
package com.galdetix.env.settings;

import com.galdetix.env.repository.EnvConstants;
import com.galdetix.env.repository.model.DTOEnvItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 环境选择保存类
 */
class EnvSelectionStore {
    private static volatile EnvSelectionStore instance = null;
    private final List<DTOEnvItem> items = new ArrayList<>();
    private final List<String> envKeys = new ArrayList<>();
    private final List<DTOEnvItem> selectedItems;
    private String selectedEnv;

    private EnvSelectionStore() {
        items.add(new DTOEnvItem().setEnvName(EnvConstants.ENV_ST1).setEnv(EnvConstants.ENV_ST1)
                .setViewType(DTOEnvItem.NORMAL));
        items.add(new DTOEnvItem().setEnvName(EnvConstants.ENV_ST2).setEnv(EnvConstants.ENV_ST2)
                .setViewType(DTOEnvItem.NORMAL));
        items.add(new DTOEnvItem().setEnvName(EnvConstants.ENV_ST3).setEnv(EnvConstants.ENV_ST3)
                .setViewType(DTOEnvItem.NORMAL));
        items.add(new DTOEnvItem().setEnvName("线上").setEnv(EnvConstants.ENV_ONLINE)
                .setViewType(DTOEnvItem.NORMAL));
        items.add(new DTOEnvItem().setEnvName("自定义:").setEnv(EnvConstants.CUSTOM_ENV)
                .setViewType(DTOEnvItem.CUSTOM));

        // envKeys has one entry per fixed row, in the same order as items, so a key's index is its
        // row's index; the custom row has no key.
        envKeys.add(EnvConstants.ENV_ST1);
        envKeys.add(EnvConstants.ENV_ST2);
        envKeys.add(EnvConstants.ENV_ST3);
        envKeys.add(EnvConstants.ENV_ONLINE);

        selectedItems = new ArrayList<>();
    }

    static EnvSelectionStore getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (EnvSelectionStore.class) {
                if (instance == null) {
                    instance = new EnvSelectionStore();
                }
            }
        }
        return instance;
    }

    List<DTOEnvItem> selectEnv(String env) {
        int index = envKeys.indexOf(env);
        if (index < 0 || index >= items.size()) {
            //默认选中自定义
            index = items.size() - 1;
        }

        for (DTOEnvItem item : items) {
            if (!DTOEnvItem.isValidate(item)) {
                continue;
            }
            item.setSelected(false);
        }
        selectedItems.clear();
        selectedItems.addAll(items);
        // The chosen row also takes env as its value, which is how the custom row's text box shows
        // a custom host:port on reopening.
        selectedItems.get(index).setSelected(true).setEnv(env);
        setSelectedEnv(env);

        return selectedItems;
    }

    String getSelectedEnv() {
        return selectedEnv;
    }

    void setSelectedEnv(String env) {
        selectedEnv = env;
    }
}
