package com.galdetix.env.repository.model;

import android.text.TextUtils;

/**
 * One registered project: its display name, its key and its current environment.
 */
public class DTOEnv extends DTOBaseModel {
    public String name;
    public String projectName;
    public String env;

    @Override
    public boolean isAvailable() {
        // projectName is the key, so a null or empty one makes the model unusable, whatever name
        // and env hold.
        return !TextUtils.isEmpty(projectName);
    }

    @Override
    public String toString() {
        return "DTOEnv{name=" + name + ", projectName=" + projectName + ", env=" + env + "}";
    }
}
