/*
 * Wraps a platform Dialog in a builder-style object. The chained setters only record text, flags
 * and listeners in fields, and the Dialog's onCreate copies them into the views and sizes the
 * window. The constructor inflates the layout and finds the child views before anything is shown,
 * so onCreate can rely on them. Clicks on confirm, cancel and close all go through onClick, which
 * dismisses or cancels the dialog and then calls the matching listener. show opens the dialog only
 * for an Activity context that is not finishing or destroyed.
 */
package com.zalritra.appfleet.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalritra.appfleet.R;
import com.zalritra.appfleet.f.ActivityClickListener;
import com.zalritra.appfleet.m.DensityUtil;

public class CommonDialog implements ActivityClickListener.ClickCallback {

    public interface OnDialogClickListener {
        public void onClick(CommonDialog dialog);
    }

    private Context mContext;

    private boolean mCanceledOutside;
    private Dialog mDialog;
    private View mDialogContentView;
    private TextView mTitleView;
    private TextView mConfirmView;
    private TextView mCancelView;
    private View mCloseView;
    private View mButtonDividerView;
    private TextView mContentView;

    private CharSequence mTitleText;
    private CharSequence mMessageText;
    private CharSequence mConfirmButtonText;
    private CharSequence mCancelButtonText;

    private OnDialogClickListener mConfirmListener;
    private OnDialogClickListener mCancelListener;
    private OnDialogClickListener mDismissListener;

    private boolean mHideCancelButton;
    private boolean mShowCloseView;

    private int mDisplayWidth;
    private int mDisplayMargin;

    public CommonDialog(Context context) {
        this(context, true);
    }

    public CommonDialog(Context context, boolean fullView) {
        mContext = context;

        // The platform calls this onCreate when the dialog is first shown, and only this method
        // reads the text, visibility and listener fields, so those setters must be called before
        // the first show.
        mDialog = new Dialog(mContext, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // mDialogContentView is assigned in the constructor after this anonymous Dialog is
                // built; it is set here only because onCreate runs later, at show time.
                setContentView(mDialogContentView);
                if (getWindow() != null) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // The width is the screen width minus the margin on each side; e.g. a 1080px
                    // screen with a 90px margin gives 1080 - 2 * 90 = 900px.
                    int itemWidth = mDisplayWidth - 2 * mDisplayMargin;
                    params.width = itemWidth;
                    getWindow().setAttributes(params);
                }

                mTitleView.setText(mTitleText);
                // The message is parsed as HTML; a null or empty message shows as empty text
                // instead of reaching Html.fromHtml.
                mContentView.setText(TextUtils.isEmpty(mMessageText) ? "" : Html.fromHtml(mMessageText.toString()));
                mConfirmView.setText(mConfirmButtonText);
                mCancelView.setText(mCancelButtonText);
                mCancelView.setVisibility(mHideCancelButton ? View.GONE : View.VISIBLE);
                mButtonDividerView.setVisibility(mHideCancelButton ? View.GONE : View.VISIBLE);
                // Confirm uses a different background when it is the only button than when it sits
                // beside cancel.
                if (mHideCancelButton) {
                    mConfirmView.setBackgroundResource(R.drawable.common_dialog_btn);
                } else {
                    mConfirmView.setBackgroundResource(R.drawable.common_dialog_right_btn);
                }

                mCloseView.setVisibility(mShowCloseView ? View.VISIBLE : View.GONE);

                // Each view gets a wrapper listener that forwards to this object's onClick, which
                // tells them apart by view id.
                mConfirmView.setOnClickListener(new ActivityClickListener(CommonDialog.this));
                mCancelView.setOnClickListener(new ActivityClickListener(CommonDialog.this));
                mCloseView.setOnClickListener(new ActivityClickListener(CommonDialog.this));

                // The same flag decides in onKeyDown whether the back key is swallowed, so one
                // setting covers both touch-outside and back.
                setCanceledOnTouchOutside(mCanceledOutside);

                // This listener fires on every dismissal, including confirm, cancel, close and
                // touch-outside.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.onClick(CommonDialog.this);
                        }
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // Returning true consumes the back key, so back cannot cancel when outside
                // cancellation is off; other keys, and back with the flag on, get the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && !mCanceledOutside){
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        // Both layouts must contain every id looked up below, because onCreate uses these views
        // without null checks.
        mDialogContentView = LayoutInflater.from(mContext).inflate(fullView ? R.layout.dialog_common : R.layout.dialog_small, null);
        mTitleView = (TextView)mDialogContentView.findViewById(R.id.popup_title_text);
        mConfirmView = (TextView)mDialogContentView.findViewById(R.id.popup_button_confirm);
        mCancelView = (TextView)mDialogContentView.findViewById(R.id.popup_button_cancel);
        mCloseView = mDialogContentView.findViewById(R.id.popup_button_close);
        mButtonDividerView = mDialogContentView.findViewById(R.id.popup_button_divider);
        mContentView = (TextView)mDialogContentView.findViewById(R.id.popup_content_message_content);

        // Default texts; the setters replace them only with non-empty values.
        mTitleText = context.getString(R.string.dialog_kindly_reminder);
        mConfirmButtonText = context.getString(R.string.calendar_confirm);
        mCancelButtonText = context.getString(R.string.calendar_cancel);
        mCanceledOutside = true;

        mDisplayWidth = DensityUtil.getScreenWidth();
        mDisplayMargin = DensityUtil.dp2px(context, 30);
    }

    /**
     * Null or empty text is ignored and the current value kept; the message and both button
     * setters follow the same rule.
     */
    public CommonDialog setTitleText(CharSequence titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            mTitleText = titleText;
        }
        return this;
    }

    public CommonDialog setMessageText(CharSequence messageText) {
        if (!TextUtils.isEmpty(messageText)) {
            mMessageText = messageText;
        }
        return this;
    }

    public CommonDialog setConfirmButtonText(CharSequence buttonText) {
        if (!TextUtils.isEmpty(buttonText)) {
            mConfirmButtonText = buttonText;
        }
        return this;
    }

    public CommonDialog setCancelButtonText(CharSequence buttonText) {
        if (!TextUtils.isEmpty(buttonText)) {
            mCancelButtonText = buttonText;
        }
        return this;
    }

    /**
     * One-way; no setter shows the cancel button again.
     */
    public CommonDialog setCancelButtonHidden() {
        mHideCancelButton = true;
        return this;
    }

    public CommonDialog setShowCloseView(boolean showCloseView) {
        mShowCloseView = showCloseView;
        return this;
    }

    public CommonDialog setOnConfirmListener(OnDialogClickListener onConfirmListener) {
        mConfirmListener = onConfirmListener;
        return this;
    }

    public CommonDialog setOnCancelListener(OnDialogClickListener onDialogClickListener) {
        mCancelListener = onDialogClickListener;
        return this;
    }

    public CommonDialog setDismissListener(OnDialogClickListener dialogClickListener) {
        mDismissListener = dialogClickListener;
        return this;
    }

    public CommonDialog setCanceledOutside(boolean canceledOutside) {
        mCanceledOutside = canceledOutside;
        return this;
    }

    /**
     * Acts on the view directly instead of storing a field, so it works before or after the first
     * show; it returns nothing and cannot be chained.
     */
    public void setMessageGravity(int gravity) {
        if (mContentView != null) {
            mContentView.setGravity(gravity);
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm dismisses before calling its listener.
        if (view.getId() == R.id.popup_button_confirm) {
            dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onClick(CommonDialog.this);
            }
        } else if (view.getId() == R.id.popup_button_cancel) {
            // cancel() also closes the dialog, so the dismiss listener still fires after a cancel.
            mDialog.cancel();
            if (mCancelListener != null) {
                mCancelListener.onClick(CommonDialog.this);
            }
        }  else if (view.getId() == R.id.popup_button_close) {
            // Close only dismisses; neither the confirm nor the cancel listener is called.
            dismiss();
        }
    }

    private boolean isActivityActive(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        } else {
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public void show() {
        try {
            // With a non-Activity context, or with an Activity that is finishing or destroyed,
            // show does nothing; any exception from showing is printed and not rethrown.
            if (mContext != null && mContext instanceof Activity) {
                Activity currentActivity = (Activity)mContext;
                if (!isActivityActive(currentActivity)) {
                    return;
                }
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Any exception from dismissing is printed and not rethrown.
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
