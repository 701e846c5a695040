/*
 * Extends DialogConfig with warning title and content, optional icon and background drawables,
 * negative-button visibility and a dialog reference.
 */
package com.galdetix.permissionsdk.ui.model;

import android.graphics.drawable.Drawable;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

public class WarningConfig extends DialogConfig {
    public AbstractPmsDialog dialog;
    public String warningTitle;
    public String warningContent;

    public Drawable backgroundImage;
    public boolean negativeVisible;

    public Drawable icon;
}
