/*
 * Privacy consent dialog built from the privacyDialog part of a DialogConfig, which must be passed
 * to setPrivacyArgs before the view exists. bindPrivacyConfig applies the title, button texts,
 * colours and backgrounds, optional supplement text and one inflated row per permission item. It
 * then always sets the body to span text built from the pms_privacy_content string. The negative
 * action goes either to the text button or, when negativeVisible is off or no config is set, to
 * the close icon; either one dismisses through the base class.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.common.PrivacyTextBuilder;
import com.galdetix.permissionsdk.common.UiUtils;
import com.galdetix.permissionsdk.model.AppInfo;
import com.galdetix.permissionsdk.model.DialogConfig;
import com.galdetix.permissionsdk.ui.model.PrivacyConfig;
import com.galdetix.permissionsdk.ui.view.EPermissionScrollView;

public class PmsPrivacyDialog extends AbstractPmsDialog {

    public static final String TAG = "PmsPrivacyDialog";

    private TextView  titleView;
    private TextView  contentView;
    private TextView  positiveButton;
    private TextView  negativeButton;
    private ImageView closeView;

    private LinearLayout          permissionContainer;
    private EPermissionScrollView permissionScrollView;
    private PrivacyConfig         privacyConfig;
    private TextView              supplementView;

    /**
     * A null argument leaves any earlier config in place; the config is read only in initViews, so
     * later calls do not update a shown dialog.
     */
    public void setPrivacyArgs(DialogConfig dialogConfig) {
        if (dialogConfig != null) {
            this.privacyConfig = dialogConfig.privacyDialog;
        }
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.pms_title_tv);
        contentView = view.findViewById(R.id.pms_privacy_content_tv);
        positiveButton = view.findViewById(R.id.pms_positive_btn);
        negativeButton = view.findViewById(R.id.pms_negative_btn);
        closeView = view.findViewById(R.id.pms_close_iv);
        supplementView = view.findViewById(R.id.pms_supplement_text);
        permissionContainer = view.findViewById(R.id.permission_description);
        permissionScrollView = view.findViewById(R.id.permission_description_container);
        bindPrivacyConfig();
    }

    private void bindPrivacyConfig() {
        // With no config every view keeps its layout defaults, but the body text below is still
        // built.
        if (privacyConfig != null) {
            // 设置标题
            if(!TextUtils.isEmpty(privacyConfig.title)){
                titleView.setText(privacyConfig.title);
            }
            // 设置正面按钮·
            if(!TextUtils.isEmpty(privacyConfig.positiveText)){
                positiveButton.setText(privacyConfig.positiveText);
            }
            // 设置正面文字的颜色
            if(privacyConfig.positiveTextColor != 0){
                positiveButton.setTextColor(privacyConfig.positiveTextColor);
            }
            // 设置正面背景
            if(privacyConfig.positiveBackgroundRes != 0){
                UiUtils.setBackgroundResourceSafe(positiveButton,privacyConfig.positiveBackgroundRes);
            }else{
                // 设置默认的背景颜色
                if(privacyConfig.positiveBackgroundColor == 0){
                    privacyConfig.positiveBackgroundColor = Color.parseColor("#FF3097FD");
                }
                // createRoundedBackground may return null, in which case the layout's background
                // stays.
                Drawable drawable = UiUtils.createRoundedBackground(getContext(),
                        privacyConfig.positiveBackgroundColor, privacyConfig.positiveCornerRadius, false);
                if (drawable != null) {
                    positiveButton.setBackgroundDrawable(drawable);
                }
            }
            // 设置负面按钮
            if(privacyConfig.negativeVisible){
                // 显示负面文字，隐藏关闭按钮
                negativeButton.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the icon's space. getNegativeButton wires the text button in
                // this case, and when negativeVisible is off the text button's visibility is left
                // to the layout.
                closeView.setVisibility(View.INVISIBLE);
                if(!TextUtils.isEmpty(privacyConfig.negativeText)){
                    negativeButton.setText(privacyConfig.negativeText);
                }
                // negative文字颜色
                if(privacyConfig.negativeTextColor != 0){
                    negativeButton.setTextColor(privacyConfig.negativeTextColor);
                }
                // 设置负面背景
                if(privacyConfig.negativeBackgroundRes != 0){
                    UiUtils.setBackgroundResourceSafe(negativeButton,privacyConfig.negativeBackgroundRes);
                }else{
                    // 设置默认的背景颜色
                    if(privacyConfig.negativeBackgroundColor == 0){
                        privacyConfig.negativeBackgroundColor = Color.parseColor("#FFFFFFFF");
                    }
                    Drawable drawable = UiUtils.createRoundedBackground(getContext(),
                            privacyConfig.negativeBackgroundColor, privacyConfig.negativeCornerRadius, true);
                    if (drawable != null) {
                        negativeButton.setBackgroundDrawable(drawable);
                    }
                }
            }
            // 设置补充说明
            if(!TextUtils.isEmpty(privacyConfig.contentText)){
                // The supplement view is only ever made visible here; an empty text leaves it as
                // the layout defines it.
                supplementView.setVisibility(View.VISIBLE);
                supplementView.setText(privacyConfig.contentText);
            }
            // 设置权限描述
            if(privacyConfig.permissionItems != null && privacyConfig.permissionItems.size() > 0){
                // The body is capped at 120 dp, converted to pixels, only when permission rows are
                // added.
                contentView.setMaxHeight(UiUtils.dpToPx(getContext(),120.0F));
                // The flag turns true after the first row, so only that row's divider is hidden;
                // with three items, rows two and three keep theirs.
                boolean first = false;
                for (AppInfo appInfo : privacyConfig.permissionItems) {

                    // Inflated with no parent, so the row root's layout_ attributes are dropped
                    // and addView uses the container's default params.
                    LinearLayout itemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_pms_permission_description,null);
                    ImageView perImage = itemView.findViewById(R.id.pms_permission_image);
                    TextView perNameText = itemView.findViewById(R.id.pms_permission_name);
                    TextView perDesText = itemView.findViewById(R.id.pms_permission_des);
                    View perdivder = itemView.findViewById(R.id.pms_per_divider);
                    // 图标，标题，描述
                    if(!TextUtils.isEmpty(appInfo.getName())){
                        perNameText.setText(appInfo.getName());
                    }
                    if(!TextUtils.isEmpty(appInfo.getDescription())){
                        perDesText.setText(appInfo.getDescription());
                    }
                    if(appInfo.getIcon() != null){
                        perImage.setImageDrawable(appInfo.getIcon());
                    }
                    if(!first){
                        perdivder.setVisibility(View.GONE);
                        first = true;
                    }

                    permissionContainer.addView(itemView);
                }
                // The scroll view is made visible only when at least one row was added.
                permissionScrollView.setVisibility(View.VISIBLE);
            }

        }
        // 设置隐私描述，用户协议
        SpannableStringBuilder contentStr = PrivacyTextBuilder.buildPrivacyText(getContext(),R.string.pms_privacy_content, privacyConfig, legacyConfirmListener);
        // The transparent highlight hides the tap highlight on links; LinkMovementMethod makes
        // clickable spans in the text respond to taps.
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setText(contentStr);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }



    @Override
    public int getLayoutId() {
        return R.layout.pms_dialog_privacy;
    }

    @Override
    public View getPositiveButton() {
        return positiveButton;
    }

    @Override
    public View getNegativeButton() {
        // Falls back to the close icon whenever the config is missing or negativeVisible is off,
        // so that icon gets the dismissing negative handler.
        if(privacyConfig != null && privacyConfig.negativeVisible){
            return negativeButton;
        }else {
            return closeView;
        }
    }

}
