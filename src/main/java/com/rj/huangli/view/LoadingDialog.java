/*
 * Wraps a Dialog that shows the inflated loading layout with an optional message and can be made
 * uncancelable. setMessage and setCancelable return this for chaining and only store values. The
 * anonymous Dialog's onCreate applies them on first show, so they must be called beforehand. The
 * back-key check, by contrast, reads cancelable on every press.
 */
package com.rj.huangli.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rj.huangli.R;

public class LoadingDialog {

    private Dialog dialog;
    private boolean cancelable;
    private TextView messageView;
    private String message;

    private View contentView;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.PopupDialogNormal) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                // With no message the text view is hidden entirely rather than left blank.
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }
                setCanceledOnTouchOutside(cancelable);
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // When not cancelable the back key is consumed; otherwise the default handling
                // cancels the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = contentView.findViewById(R.id.loading_text_view);
    }

    public LoadingDialog setMessage(String message) {
        // Empty input is ignored, so a message that has been set cannot be cleared through this
        // method.
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        // Unlike dismiss, exceptions thrown by show propagate to the caller.
        dialog.show();
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
