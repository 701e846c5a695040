/*
 * Mutable holder for an app's name, description and icon. The fields are public, so the getters
 * and setters are only another way to reach the same values.
 */
package com.galdetix.permissionsdk.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String name;
    public String description;

    public Drawable icon;

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

}
