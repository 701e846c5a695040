package com.galdetix.permissionsdk.ui.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;

/**
 * A link in the privacy text: id 0 is the privacy policy, 1 the user agreement.
 */
public class PrivacyClickableSpan extends ClickableSpan {
    private final int id;
    private final int color;
    private final InnerPrivacyCallback callback;

    public PrivacyClickableSpan(int id, int color, InnerPrivacyCallback callback) {
        this.id = id;
        this.color = color;
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null callback makes the link do nothing.
        if (callback == null) {
            return;
        }
        // Any id other than 0 counts as the user agreement.
        if (id == 0) {
            callback.onPrivacyPolicyClick();
        } else {
            callback.onUserProtocolClick();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(color);
        // The colour set here replaces the TextView's link colour, and the link shows no
        // underline.
        ds.setUnderlineText(false);
    }
}
