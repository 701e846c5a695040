/*
 * Base DialogFragment for the permission dialogs. onCreateView inflates the subclass layout,
 * onViewCreated sets viewCreated and hands the view to initViews, and onActivityCreated then
 * styles the window, makes it non-cancelable and wires the subclass buttons. Wiring runs after
 * initViews, so getPositiveButton and getNegativeButton may return views stored there. Each
 * throttled click reaches confirmListener first and then legacyConfirmListener, and only the
 * negative path dismisses. A marker in saved state makes any instance rebuilt from a bundle close
 * itself.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galdetix.epermission.util.Logger;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnLimitClickListener;
import com.galdetix.permissionsdk.listener.ThrottledClickListener;
import com.galdetix.permissionsdk.ui.model.WarningConfig;

public abstract class AbstractPmsDialog extends DialogFragment {
    public static final int TYPE_NORMAL  = 0;
    public static final int TYPE_CONFIRM = 1;

    private OnConfirmClickListener confirmListener;
    @Deprecated
    public OnConfirmClickListener legacyConfirmListener = null;
    @Deprecated
    public WarningConfig          defaultConfig         = null;
    /**
     * True from onViewCreated until dismiss, dismissAllowingStateLoss or onDestroy resets it; read
     * through isViewCreated.
     */
    private boolean viewCreated = false;

    public boolean isViewCreated() {
        return viewCreated;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Final, so subclasses cannot skip setting viewCreated; they do their setup in initViews
     * instead.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        initViews(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The marker written in onSaveInstanceState shows that this instance was recreated from
        // saved state. Configs and listeners come only from setters and are not put in the bundle,
        // so the dialog dismisses itself rather than show without them. Any exception is printed
        // and swallowed.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRestored")) {
            try {
                dismissAllowingStateLoss();
                Logger.log("onViewStateRestored dismissAllowingStateLoss " + getClass().getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("isRestored", true);
        super.onSaveInstanceState(outState);
        Logger.log("onSaveInstanceState " + getClass().getSimpleName());
    }

    /**
     * This runs after onViewCreated, so the button views from initViews already exist.
     * configureDialog runs before disableCancel, so a subclass cannot re-enable cancelling through
     * configureDialog.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            applyWindowStyle(dialog);
            configureDialog(dialog);
            disableCancel(dialog);
        }

        View positiveButton = getPositiveButton();
        View negativeButton = getNegativeButton();

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onPositiveClick(v);
                    }
                    if (legacyConfirmListener != null) {
                        legacyConfirmListener.onPositiveClick(v);
                    }
                }
            }));
        }

        if (negativeButton != null) {
            negativeButton.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onNegativeClick(v);
                    }
                    if (legacyConfirmListener != null) {
                        legacyConfirmListener.onNegativeClick(v);
                    }
                    // Negative clicks close the dialog after both listeners have run; positive
                    // clicks leave closing to the listener.
                    dismiss();
                }
            }));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        viewCreated = false;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        viewCreated = false;
    }

    final void applyWindowStyle(Dialog dialog) {
        if (dialog != null) {
            hideTitleDivider(dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                // Half-dims the activity behind; the transparent window background leaves only the
                // inflated layout's own background visible.
                window.setDimAmount(0.5f);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }

    private void disableCancel(Dialog dialog) {
        if (dialog != null) {
            // Back presses and outside taps cannot close the dialog, so only the wired buttons or
            // code can.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    private void hideTitleDivider(Dialog dialog) {
        try {
            if (dialog == null || dialog.getContext() == null) {
                return;
            }
            // Resolves the platform title divider by resource name. getIdentifier returns 0 when
            // the name is unknown, a missing view is skipped by the null check, and exceptions are
            // printed and ignored.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConfirmClickListener(OnConfirmClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Called on each view creation with the inflated layout; subclasses find their views and bind
     * their config here.
     */
    public abstract void initViews(@NonNull View view, @Nullable Bundle savedInstanceState);

    public abstract int getLayoutId();

    /**
     * Hook run before cancelling is disabled; the default does nothing.
     */
    public void configureDialog(@NonNull Dialog dialog) {
    }

    /**
     * Both getters are read once in onActivityCreated, after initViews; a null return leaves that
     * side unwired.
     */
    public abstract View getPositiveButton();

    public abstract View getNegativeButton();

}
