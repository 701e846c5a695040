/*
 * One row of the environment dialog: display name, env value, selection flag and view type; the
 * setters return this for chaining.
 */
package com.galdetix.env.repository.model;

import android.text.TextUtils;

public class DTOEnvItem extends DTOBaseModel {
    /**
     * viewType values: DialogEnvAdapter gives NORMAL the plain layout and holder, and anything
     * else the custom ones.
     */
    public static final int NORMAL = 0;
    public static final int CUSTOM = 1;


    public String envName;
    public String env;
    public boolean selected;
    public int viewType;

    public DTOEnvItem setEnvName(String name) {
        envName = name;
        return this;
    }

    public DTOEnvItem setEnv(String env) {
        this.env = env;
        return this;
    }

    public DTOEnvItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public DTOEnvItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    @Override
    public boolean isAvailable() {
        // Available only with a non-empty display name.
        return !TextUtils.isEmpty(envName);
    }
}
