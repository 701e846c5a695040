/*
 * Shows a modal birthday greeting with the user's name in bold black HTML and their birth date as
 * plain text. The constructor inflates the views and setUserInformation only stores the strings.
 * The anonymous Dialog's onCreate copies those strings into the views when the dialog is first
 * shown, so the user data must be set before the first show(). The back key is swallowed, so only
 * the throttled close button or an outside touch closes the dialog.
 */
package com.rj.huangli.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rj.huangli.R;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;

public class CelebrateBirthdayDialog implements OnLimitClickListener {

    private Dialog dialog;

    private View contentView;

    private String titleHtml;
    private String birthDateText;

    private final TextView titleView;
    private final TextView dateView;
    private View closeButton;

    public CelebrateBirthdayDialog(Context context) {
        // The anonymous subclass reads contentView and the text views, which are assigned after
        // this expression. That works because onCreate runs only when the dialog is first shown,
        // after the constructor has finished.
        dialog = new Dialog(context, R.style.PopupDialogNormal) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                // An empty string leaves whatever text the layout defines.
                if (!TextUtils.isEmpty(titleHtml)) {
                    titleView.setText(Html.fromHtml(titleHtml));
                }
                if (!TextUtils.isEmpty(birthDateText)) {
                    dateView.setText(birthDateText);
                }

                closeButton.setOnClickListener(new ThrottledClickListener(CelebrateBirthdayDialog.this));
                setCanceledOnTouchOutside(true);
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
                // Returning true consumes the back key, so it never reaches the default handling
                // that would cancel the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_celebrate_birthday, null);
        titleView = contentView.findViewById(R.id.celebrate_birthday_dialog_title);
        dateView = contentView.findViewById(R.id.celebrate_birthday_dialog_date);
        closeButton = contentView.findViewById(R.id.celebrate_birthday_dialog_close);
    }

    public void setUserInformation(UserInformation information) {
        // A null argument keeps any previously stored strings unchanged.
        if (information == null) {
            return;
        }
        titleHtml = "亲爱的<font color=\"#000000\"><b>" + information.getName() +
                "</b></font>：";
        birthDateText = information.getBirthDateString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.celebrate_birthday_dialog_close) {
            dismiss();
        }
    }

    public void show() {
        // Exceptions from showing or dismissing are caught and discarded, so the caller never
        // learns of a failure.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }
}
