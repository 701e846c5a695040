/*
 * Builds the privacy prompt as a SpannableStringBuilder. The default text comes from a string
 * resource formatted with the app name; a PrivacyConfig can override the text, placeholder, link
 * color and both link titles. The first placeholder becomes the privacy title and the next becomes
 * the agreement title. Each title found then gets a PrivacyClickableSpan (type 0 or 1) that shares
 * one color and the listener, when the listener is an InnerPrivacyCallback. getAppName supplies
 * the label passed to the resource.
 */
package com.galdetix.permissionsdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.ui.dialog.PrivacyClickableSpan;
import com.galdetix.permissionsdk.ui.model.PrivacyConfig;

public class PrivacyTextBuilder {
    private static final String PRIVACY_POLICY_TITLE = "《示例隐私政策》";
    private static final String USER_AGREEMENT_TITLE = "《用户协议》";
    private static final String HOLDER_PLACEHOLDER = "#HOLDER#";

    public static SpannableStringBuilder buildPrivacyText(Context context, int contentResId_, PrivacyConfig customConfig,
                                                          OnConfirmClickListener onConfirmClickListener) {
        SpannableStringBuilder privacyText = new SpannableStringBuilder();
        // A null context yields an empty builder rather than null.
        if (null == context) {
            return privacyText;
        }
        InnerPrivacyCallback callback = null;
        // Listeners that are not InnerPrivacyCallback are not attached, so the spans get a null
        // callback.
        if (onConfirmClickListener instanceof InnerPrivacyCallback) {
            callback = (InnerPrivacyCallback) onConfirmClickListener;
        }
        try {
            String appName = getAppName(context);
            // The app name is passed three times to fill the resource's format arguments. If the
            // label lookup fails, null is passed.
            String originalText = context.getString(contentResId_, appName, appName, appName);
            String privacyText_ = PRIVACY_POLICY_TITLE;
            String userAgreementText_ = USER_AGREEMENT_TITLE;
            String replaceHolderText = HOLDER_PLACEHOLDER;
            int protocolTextColor = Color.parseColor("#3097FD");
            if (null != customConfig) {
                // 文本
                if (!TextUtils.isEmpty(customConfig.titleText) && !TextUtils.isEmpty(customConfig.subtitleText)) {
                    originalText = customConfig.titleText;
                    replaceHolderText = customConfig.subtitleText;
                }

                // 颜色
                if (customConfig.contentGravity != 0) {
                    protocolTextColor = customConfig.contentGravity;
                }

                // 链接
                if (!TextUtils.isEmpty(customConfig.linkText)) {
                    privacyText_ = customConfig.linkText;
                }

                // 备用链接
                if (!TextUtils.isEmpty(customConfig.footerText)) {
                    userAgreementText_ = customConfig.footerText;
                }
            }

            int privacyTextStartIndex;
            if (originalText.indexOf(replaceHolderText) != -1) {
                // replaceFirst treats the placeholder as a regular expression and the title as a
                // replacement pattern. Example: 请阅读#HOLDER#和#HOLDER# becomes 请阅读《示例隐私政策》和#HOLDER#,
                // and the privacy span covers indices 3 to 11.
                originalText = originalText.replaceFirst(replaceHolderText, privacyText_);
            }
            // indexOf finds the first occurrence of the title anywhere in the finished text,
            // including one that was already there before the replacement.
            privacyTextStartIndex = originalText.indexOf(privacyText_);

            int userAgreementStartIndex;
            if (originalText.indexOf(replaceHolderText) != -1) {
                // The second replacement fills the next remaining placeholder. In the example the
                // agreement title then starts at index 12 and spans 6 characters.
                originalText = originalText.replaceFirst(replaceHolderText, userAgreementText_);
            }
            userAgreementStartIndex = originalText.indexOf(userAgreementText_);

            privacyText.append(originalText);
            // A title that does not appear gets no span; the text is still appended.
            if (privacyTextStartIndex != -1) {
                privacyText.setSpan(
                        new PrivacyClickableSpan(0, protocolTextColor, callback),
                        privacyTextStartIndex, privacyTextStartIndex + privacyText_.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            if (userAgreementStartIndex != -1) {
                privacyText.setSpan(
                        new PrivacyClickableSpan(1, protocolTextColor, callback),
                        userAgreementStartIndex, userAgreementStartIndex + userAgreementText_.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        } catch (Exception e) {
            // On any failure the builder is returned as far as it got, possibly empty or without
            // spans.
            e.printStackTrace();
        }

        return privacyText;
    }

    /**
     * 应用名
     */
    public static String getAppName(Context context) {
        // Returns null when there is no context, no package name, or the lookup throws.
        if (null == context) {
            return null;
        }
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
