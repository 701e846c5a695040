/*
 * Dialog bound from a WarningConfig that is set before view creation. initViews finds the views,
 * mergeDefaultConfig fills blank texts from the inherited defaultConfig, and bindConfig applies
 * texts, colours and backgrounds. The negative button is shown only when negativeVisible is set.
 * Merging must come before binding, since binding only reads the config. A positive click leaves
 * closing to the listener; a negative click dismisses through the base class.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.common.UiUtils;
import com.galdetix.permissionsdk.ui.model.WarningConfig;

public class PmsSettingDialog extends AbstractPmsDialog {

    public static final String TAG = "PmsSettingDialog";

    private TextView      titleView;
    private TextView      rejectTitleView;
    private TextView      rejectContentView;
    private TextView      positiveButton;
    private TextView      negativeButton;
    private WarningConfig warningConfig = null;

    public void setWarningConfig(WarningConfig warningConfig) {
        // Stored as given; mergeDefaultConfig and the colour defaults later write into this same
        // object.
        this.warningConfig = warningConfig;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_title_tv);
        rejectTitleView = view.findViewById(R.id.pms_forever_reject_title_tv);
        rejectContentView = view.findViewById(R.id.pms_forever_reject_content_tv);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);
        mergeDefaultConfig();
        bindConfig();
    }

    private void bindConfig() {
        FragmentActivity activity = getActivity();
        // Needs an attached activity, which is used as the context for rounded backgrounds. With
        // no activity or no config nothing is bound, and every view keeps its layout state,
        // including the negative button's visibility.
        if (warningConfig != null && activity != null) {

            // 设置标题内容
            if (!TextUtils.isEmpty(warningConfig.title)) {
                titleView.setText(warningConfig.title);
            }
            // 设置拒绝标题
            if (!TextUtils.isEmpty(warningConfig.warningTitle)) {
                rejectTitleView.setText(warningConfig.warningTitle);
            }
            // 设置拒绝内容
            if (!TextUtils.isEmpty(warningConfig.warningContent)) {
                rejectContentView.setText(warningConfig.warningContent);
            }
            // 正面按钮文案
            if (!TextUtils.isEmpty(warningConfig.positiveText)) {
                positiveButton.setText(warningConfig.positiveText);
            }
            // 正面按钮文案颜色
            if (warningConfig.positiveTextColor != 0) {
                positiveButton.setTextColor(warningConfig.positiveTextColor);
            }

            // A drawable resource wins. Otherwise a zero colour is replaced by a default stored
            // back into the config, and a rounded drawable is built from the colour and corner
            // radius.
            if (warningConfig.positiveBackgroundRes != 0) {
                UiUtils.setBackgroundResourceSafe(positiveButton, warningConfig.positiveBackgroundRes);

            } else {
                // 设置默认的背景颜色
                if (warningConfig.positiveBackgroundColor == 0) {
                    warningConfig.positiveBackgroundColor = Color.parseColor("#FF3097FD");
                }
                Drawable drawable = UiUtils.createRoundedBackground(activity,
                        warningConfig.positiveBackgroundColor, warningConfig.positiveCornerRadius, false);
                if (drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }

            // 负面按钮设置
            if (warningConfig.negativeVisible) {

                // Only reached when negativeVisible is set; text and colour fall back to the
                // layout when they are empty or zero.
                if (!TextUtils.isEmpty(warningConfig.negativeText)) {
                    negativeButton.setText(warningConfig.negativeText);
                }
                // 负面按钮文案颜色
                if (warningConfig.negativeTextColor != 0) {
                    negativeButton.setTextColor(warningConfig.negativeTextColor);
                }

                // Same resource-over-colour rule as the positive button, with its own default
                // colour and the last flag set to true.
                if (warningConfig.negativeBackgroundRes != 0) {
                    UiUtils.setBackgroundResourceSafe(negativeButton, warningConfig.negativeBackgroundRes);
                } else {
                    // 设置默认的背景颜色
                    if (warningConfig.negativeBackgroundColor == 0) {
                        warningConfig.negativeBackgroundColor = Color.parseColor("#FFFFFFFF");
                    }
                    Drawable drawable = UiUtils.createRoundedBackground(activity,
                            warningConfig.negativeBackgroundColor, warningConfig.negativeCornerRadius, true);
                    if (drawable != null) {
                        negativeButton.setBackgroundDrawable(drawable);
                    }
                }

                // The hidden case uses GONE rather than INVISIBLE, so a hidden negative button
                // takes no space and its click handler cannot be reached.
                negativeButton.setVisibility(View.VISIBLE);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills only a blank title, warningTitle, warningContent, positiveText and negativeText from
     * defaultConfig; colours, backgrounds and negativeVisible are not merged. With no config of
     * its own the dialog uses defaultConfig itself, so colour defaults set in bindConfig land in
     * defaultConfig. For example, an empty own title with a default title set gives the default
     * title, while a set own title is kept.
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

                if (TextUtils.isEmpty(warningConfig.positiveText)) {
                    warningConfig.positiveText = defaultConfig.positiveText;
                }
                if (TextUtils.isEmpty(warningConfig.negativeText)) {
                    warningConfig.negativeText = defaultConfig.negativeText;
                }
            } else {
                warningConfig = defaultConfig;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_setting;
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
