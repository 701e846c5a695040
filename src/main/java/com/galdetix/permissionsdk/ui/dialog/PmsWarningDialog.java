/*
 * Warning dialog with two layouts chosen by warningType. TYPE_NORMAL uses a layout with positive
 * and negative buttons; any other value uses a layout with a single positive button. The type and
 * the WarningConfig must be set before the view is created, since getLayoutId and initViews read
 * them then. initViews picks matching button ids and merges defaultConfig into blank fields, then
 * bindConfig applies texts, icon, background image and button styling. With the single-button
 * layout, no view gets the base class's dismissing negative handler.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.common.UiUtils;
import com.galdetix.permissionsdk.ui.model.WarningConfig;

public class PmsWarningDialog extends AbstractPmsDialog {

    public static final String TAG                = "PmsWarningDialog";

    private TextView  titleView;
    private TextView  warningTitleView;
    private TextView  warningContentView;
    private TextView  positiveButton;
    private TextView  negativeButton;
    private ImageView iconView;
    private ImageView backgroundView;

    /**
     * TYPE_NORMAL or TYPE_CONFIRM from the base class; any value other than TYPE_NORMAL selects
     * the single-button layout.
     */
    private int           warningType          = TYPE_NORMAL;
    private WarningConfig warningConfig        = null;

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }

    public void setWarningConfig(WarningConfig warningConfig) {
        this.warningConfig = warningConfig;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_title_tv);
        warningTitleView = view.findViewById(R.id.pms_warning_title_tv);
        warningContentView = view.findViewById(R.id.pms_warning_content_tv);

        // This branch mirrors getLayoutId, so both read the same warningType.
        if (this.warningType == TYPE_NORMAL) {
            positiveButton = view.findViewById(R.id.pms_warning_positive_btn);
            negativeButton = view.findViewById(R.id.pms_warning_negative_btn);
        } else {
            positiveButton = view.findViewById(R.id.pms_runtime_warning_positive_btn);
            // Null, so getNegativeButton returns null and the base class wires no negative click.
            negativeButton = null;
        }
        iconView = view.findViewById(R.id.pms_warning_icon_iv);
        backgroundView = view.findViewById(R.id.pms_warning_bg_iv);
        mergeDefaultConfig();
        bindConfig();
    }

    private void bindConfig() {
        if (warningConfig != null) {
            // 标题内容
            if (!TextUtils.isEmpty(warningConfig.title) && titleView != null) {
                titleView.setText(warningConfig.title);
            }
            // 拒绝标题
            if (!TextUtils.isEmpty(warningConfig.warningTitle) && warningTitleView != null) {
                warningTitleView.setText(warningConfig.warningTitle);
            }

            // 拒绝内容
            if (!TextUtils.isEmpty(warningConfig.warningContent)) {
                warningContentView.setText(warningConfig.warningContent);
                warningContentView.setVisibility(View.VISIBLE);
            }
            // icon
            if (warningConfig.icon != null && iconView != null) {
                iconView.setImageDrawable(warningConfig.icon);
                iconView.setVisibility(View.VISIBLE);
            }
            // 如果icon和跳转的内容都不存在，那么就不显示
            if (warningConfig.icon == null && TextUtils.isEmpty(warningConfig.warningContent)) {
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
                if (warningContentView != null) {
                    warningContentView.setVisibility(View.GONE);
                }
            }
            // 背景
            if (warningConfig.backgroundImage != null && backgroundView != null) {
                backgroundView.setImageDrawable(warningConfig.backgroundImage);
            }
            // 正面按钮文案
            if (!TextUtils.isEmpty(warningConfig.positiveText)) {
                positiveButton.setText(warningConfig.positiveText);
            }
            // 正面按钮文案颜色
            if (warningConfig.positiveTextColor != 0) {
                positiveButton.setTextColor(warningConfig.positiveTextColor);
            }

            // 处理背景, 优先使用drawableres
            if (warningConfig.positiveBackgroundRes != 0) {
                UiUtils.setBackgroundResourceSafe(positiveButton, warningConfig.positiveBackgroundRes);
            }
            // 使用指定的颜色
            else {
                // 是否有默认的颜色
                if (warningConfig.positiveBackgroundColor == 0) {
                    warningConfig.positiveBackgroundColor = 0xFF3087FD;
                }
                Drawable drawable = UiUtils.createRoundedBackground(getContext(),
                        warningConfig.positiveBackgroundColor, warningConfig.positiveCornerRadius, false);
                if (drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }

            // 负面按钮设置
            if (negativeButton != null) {
                // With negativeVisible off the button is hidden with GONE; with it on the button
                // is styled and made visible.
                if (warningConfig.negativeVisible) {
                    // 设置负面文案
                    if (!TextUtils.isEmpty(warningConfig.negativeText)) {
                        negativeButton.setText(warningConfig.negativeText);
                    }
                    // 设置文案颜色
                    if (warningConfig.negativeTextColor != 0) {
                        negativeButton.setTextColor(warningConfig.negativeTextColor);
                    }

                    // 处理背景
                    // 优先使用drawableres
                    if (warningConfig.negativeBackgroundRes != 0) {
                        UiUtils.setBackgroundResourceSafe(negativeButton, warningConfig.negativeBackgroundRes);
                    }
                    // 使用指定的颜色
                    else {
                        // 是否有默认的颜色
                        if (warningConfig.negativeBackgroundColor == 0) {
                            warningConfig.negativeBackgroundColor = 0xFFFFFFFF;
                        }
                        Drawable drawable = UiUtils.createRoundedBackground(getContext(),
                                warningConfig.negativeBackgroundColor, warningConfig.negativeCornerRadius, true);
                        if (drawable != null) {
                            negativeButton.setBackgroundDrawable(drawable);
                        }
                    }
                    negativeButton.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏负面按钮
                    negativeButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Fills a blank title, warningTitle, warningContent and positiveText, and a missing icon and
     * backgroundImage, from defaultConfig; negativeText, colours and negativeVisible are not
     * merged here. Without a config of its own the dialog uses the defaultConfig object directly,
     * so colour defaults written later land in it.
     */
    private void mergeDefaultConfig() {
        if (defaultConfig != null) {
            if (warningConfig != null) {
                if (TextUtils.isEmpty(warningConfig.title)) {
                    warningConfig.title = defaultConfig.title;
                }
                if (TextUtils.isEmpty(warningConfig.warningTitle)) {
                    warningConfig.warningTitle = defaultConfig.warningTitle;
                }
                if (TextUtils.isEmpty(warningConfig.warningContent)) {
                    warningConfig.warningContent = defaultConfig.warningContent;
                }
                if (warningConfig.icon == null) {
                    warningConfig.icon = defaultConfig.icon;
                }
                if (warningConfig.backgroundImage == null) {
                    warningConfig.backgroundImage = defaultConfig.backgroundImage;
                }
                if (TextUtils.isEmpty(warningConfig.positiveText)) {
                    warningConfig.positiveText = defaultConfig.positiveText;
                }
            } else {
                warningConfig = defaultConfig;
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Read during onCreateView, so calling setWarningType after that does not change the
        // layout.
        return this.warningType == TYPE_NORMAL ? R.layout.pms_dialog_warning : R.layout.pms_dialog_runtime_warning;
    }

    @Override
    public View getPositiveButton() {
        return positiveButton;
    }

    @Override
    public View getNegativeButton() {
        return negativeButton;
    }
}
