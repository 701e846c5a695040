/*
 * Wraps an Android Dialog in a chained builder that shows a title, HTML body text and one or two
 * buttons. The setters only store values in fields; the anonymous Dialog's onCreate copies them
 * into the inflated views and wires the click and dismiss handlers. Since onCreate runs when the
 * dialog is first shown, the setters must be called before the first show(). Button clicks pass
 * through ThrottledClickListener to onClick, which closes the dialog and then calls the matching
 * listener.
 */
package com.rj.huangli.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rj.huangli.R;
import com.rj.huangli.utils.ActivityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.utils.DensityUtils;

public class CommonDialog implements OnLimitClickListener {
    private Context context;
    private CharSequence contentHtml;

    private CharSequence title;
    private CharSequence confirmText;
    private CharSequence cancelText;

    private boolean singleButton;
    private boolean cancelable;
    private boolean titleHidden;
    private boolean closeButtonVisible;
    private int screenWidth;
    private int margin;


    private View contentView;
    private TextView contentTextView;
    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View closeButton;
    private View divider;
    private Dialog dialog;

    private OnDialogClickListener confirmListener;
    private OnDialogClickListener cancelListener;
    private OnDialogClickListener dismissListener;

    public CommonDialog(Context context) {
        this(context, true);
    }

    public CommonDialog(Context context, boolean singleLayout) {
        this.context = context;
        // The subclass reads this object's fields at creation time, so values set after the first
        // show() are never copied into the views.
        dialog = new Dialog(this.context, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                if (getWindow() != null) {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // The window width is the screen width minus a margin on each side: for
                    // example, with a 1080 px screen and a margin of 90 px, the width is 900 px.
                    layoutParams.width = screenWidth - margin * 2;
                    getWindow().setAttributes(layoutParams);
                }
                titleView.setText(title);
                titleView.setVisibility(titleHidden ? View.GONE : View.VISIBLE);
                // A null or empty body is shown as an empty string, because the HTML parse only
                // runs on non-empty text.
                contentTextView.setText(TextUtils.isEmpty(contentHtml) ? "" : Html.fromHtml(contentHtml.toString()));
                confirmButton.setText(confirmText);
                cancelButton.setText(cancelText);
                cancelButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
                divider.setVisibility(singleButton ? View.GONE : View.VISIBLE);
                // With one button, the cancel button and divider are hidden, and the confirm
                // button gets a different background drawable than in the two-button layout.
                if (singleButton) {
                    confirmButton.setBackgroundResource(R.drawable.common_dialog_btn);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.common_dialog_right_btn);
                }
                closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
                confirmButton.setOnClickListener(new ThrottledClickListener(CommonDialog.this));
                cancelButton.setOnClickListener(new ThrottledClickListener(CommonDialog.this));
                closeButton.setOnClickListener(new ThrottledClickListener(CommonDialog.this));
                this.setCanceledOnTouchOutside(cancelable);
                // The dismiss listener is registered here, so it fires however the dialog closes:
                // confirm, cancel, close button, back key or an outside touch.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) dismissListener.onClick(CommonDialog.this);
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // When the dialog is not cancelable, the back key is consumed so the dialog stays
                // open; otherwise the default handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // The one-argument constructor passes true, which picks dialog_common; false picks
        // dialog_small. Both layouts must contain every view ID looked up below.
        contentView = LayoutInflater.from(this.context).inflate(singleLayout ? R.layout.dialog_common : R.layout.dialog_small, null);
        titleView = contentView.findViewById(R.id.popup_title_text);
        confirmButton = contentView.findViewById(R.id.popup_button_confirm);
        cancelButton = contentView.findViewById(R.id.popup_button_cancel);
        closeButton = contentView.findViewById(R.id.popup_button_close);
        divider = contentView.findViewById(R.id.popup_button_divider);
        contentTextView = contentView.findViewById(R.id.popup_content_desc);
        // Defaults come from string resources. The setters below ignore empty input, so an empty
        // argument keeps these defaults.
        title = context.getString(R.string.dialog_kindly_reminder);
        confirmText = context.getString(R.string.calendar_confirm);
        cancelText = context.getString(R.string.calendar_cancel);
        cancelable = true;
        screenWidth = DensityUtils.getScreenWidth();
        margin = DensityUtils.dp2px(30.0F);
    }

    public CommonDialog setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) this.title = title;
        return this;
    }

    public CommonDialog setContentHtml(CharSequence contentHtml) {
        // An empty argument leaves contentHtml unchanged, so it stays null when never set.
        if (!TextUtils.isEmpty(contentHtml)) this.contentHtml = contentHtml;
        return this;
    }

    public CommonDialog setConfirmText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = confirmText;
        }
        return this;
    }

    public CommonDialog setCancelText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = cancelText;
        }
        return this;
    }

    public CommonDialog setSingleButton() {
        this.singleButton = true;
        return this;
    }

    public CommonDialog setCloseButtonVisible(boolean visible) {
        this.closeButtonVisible = visible;
        return this;
    }

    public CommonDialog setConfirmListener(OnDialogClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public CommonDialog setCancelListener(OnDialogClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public CommonDialog setDismissListener(OnDialogClickListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public CommonDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialog setContentGravity(int gravity) {
        // This acts on the view at once, not in onCreate, because the view is inflated in the
        // constructor; it can therefore be called at any time.
        if (contentTextView != null) this.contentTextView.setGravity(gravity);
        return this;
    }

    public CommonDialog hideTitle() {
        this.titleHidden = true;
        return this;
    }

    public interface OnDialogClickListener {
        void onClick(CommonDialog dialog);
    }

    @Override
    public void onClick(View v) {
        // Each branch closes the dialog before calling its listener. The close button has no
        // listener of its own and only triggers the dismiss listener.
        if (v.getId() == R.id.popup_button_confirm) {
            dismiss();
            if (confirmListener != null) confirmListener.onClick(this);
        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses the dialog, so the dismiss listener runs after a cancel as
            // well.
            dialog.cancel();
            if (cancelListener != null) cancelListener.onClick(this);
        } else if (v.getId() == R.id.popup_button_close) {
            dismiss();
        }
    }

    public void show() {
        try {
            // The dialog is only shown for a valid Activity context; in every other case the call
            // does nothing. Any exception from show() is printed and swallowed.
            if (context != null && context instanceof Activity && ActivityUtils.isActivityValid((Activity) context)) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
