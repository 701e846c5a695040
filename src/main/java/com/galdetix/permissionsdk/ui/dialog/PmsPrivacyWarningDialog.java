/*
 * Follow-up privacy dialog bound from a PrivacyConfig, which must be given through
 * setPrivacyConfig before the view is created. bindPrivacyConfig applies the title, both button
 * texts and colours and both backgrounds, then always builds the body from the
 * pms_privacy_warning_content string. Both buttons are always wired, so the negative one dismisses
 * through the base class while the positive one leaves closing to the listener.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.common.PrivacyTextBuilder;
import com.galdetix.permissionsdk.common.UiUtils;
import com.galdetix.permissionsdk.ui.model.PrivacyConfig;

public class PmsPrivacyWarningDialog extends AbstractPmsDialog {
    public static final String TAG = "PmsPrivacyWarningDialog";

    private TextView      titleView;
    private TextView      contentView;
    private TextView      positiveButton;
    private TextView      negativeButton;
    private PrivacyConfig privacyConfig;

    public void setPrivacyConfig(PrivacyConfig privacyConfig) {
        // Read only in initViews; setting it after the view exists changes nothing on screen.
        this.privacyConfig = privacyConfig;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_privacy_warning_title_tv);
        contentView = view.findViewById(R.id.pms_privacy_warning_content_tv);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);
        bindPrivacyConfig();

    }

    private void bindPrivacyConfig() {
        // There is no negativeVisible check here; the negative button is styled and shown as the
        // layout defines it.
        if (privacyConfig != null) {
            // 设置标题
            if (!TextUtils.isEmpty(privacyConfig.title)) {
                titleView.setText(privacyConfig.title);
            }
            if (!TextUtils.isEmpty(privacyConfig.positiveText)) {
                positiveButton.setText(privacyConfig.positiveText);
            }
            // A zero text colour means unset and keeps the layout colour.
            if (privacyConfig.positiveTextColor != 0) {
                positiveButton.setTextColor(privacyConfig.positiveTextColor);
            }
            if (!TextUtils.isEmpty(privacyConfig.negativeText)) {
                negativeButton.setText(privacyConfig.negativeText);
            }
            if (privacyConfig.negativeTextColor != 0) {
                negativeButton.setTextColor(privacyConfig.negativeTextColor);
            }
            // A drawable resource takes priority. Otherwise a rounded drawable is made from the
            // colour and corner radius, and a zero colour is replaced by a default that is stored
            // back into the config.
            if (privacyConfig.positiveBackgroundRes != 0) {
                UiUtils.setBackgroundResourceSafe(positiveButton, privacyConfig.positiveBackgroundRes);
            } else {
                // 设置默认的背景颜色
                if (privacyConfig.positiveBackgroundColor == 0) {
                    privacyConfig.positiveBackgroundColor = Color.parseColor("#FF3097FD");
                }
                Drawable drawable = UiUtils.createRoundedBackground(getContext(),
                        privacyConfig.positiveBackgroundColor, privacyConfig.positiveCornerRadius, false);
                if (drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }
            // The same rule applies to the negative button, with its own default colour; a null
            // drawable from UiUtils leaves the layout background.
            if (privacyConfig.negativeBackgroundRes != 0) {
                UiUtils.setBackgroundResourceSafe(negativeButton, privacyConfig.negativeBackgroundRes);
            } else {
                // 设置默认的背景颜色
                if (privacyConfig.negativeBackgroundColor == 0) {
                    privacyConfig.negativeBackgroundColor = Color.parseColor("#FFFFFFFF");
                }
                Drawable drawable = UiUtils.createRoundedBackground(getContext(),
                        privacyConfig.negativeBackgroundColor, privacyConfig.negativeCornerRadius, true);
                if (drawable != null) {
                    negativeButton.setBackgroundDrawable(drawable);
                }
            }

        }
        // Runs even without a config, passing null; legacyConfirmListener is whatever was set
        // before view creation.
        SpannableStringBuilder contentStr = PrivacyTextBuilder.buildPrivacyText(getContext(),R.string.pms_privacy_warning_content, privacyConfig, legacyConfirmListener);
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setText(contentStr);
        // LinkMovementMethod lets clickable spans in the text respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_privacy_warning;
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
