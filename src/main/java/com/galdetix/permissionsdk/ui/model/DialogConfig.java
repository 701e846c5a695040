package com.galdetix.permissionsdk.ui.model;

/**
 * Title and button look shared by the SDK's dialogs; empty or 0 keeps the layout's own.
 */
public class DialogConfig {
    public String title;

    public String positiveText;
    public String negativeText;

    /**
     * Colours are ARGB ints, and 0 also means fully transparent, so 0 cannot ask for transparency.
     */
    public int positiveTextColor;
    public int negativeTextColor;

    public int positiveBackgroundColor;
    public int negativeBackgroundColor;

    public int positiveBackgroundRes;
    public int negativeBackgroundRes;

    public int positiveCornerRadius;
    public int negativeCornerRadius;
}
