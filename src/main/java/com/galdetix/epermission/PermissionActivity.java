package com.galdetix.epermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdetix.epermission.base.PermissionRequest;

/**
 * Transparent activity that hosts one request: it asks the system (or opens a settings screen)
 * and hands what comes back to the request, then closes.
 */
public final class PermissionActivity extends Activity {

    /**
     * Static hand-off from launch to onCreate holding one request at a time: a second launch
     * before onCreate replaces the first.
     */
    private static PermissionRequest pendingRequest;

    private PermissionRequest request;

    public static void launch(Context context, PermissionRequest request) {
        pendingRequest = request;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = pendingRequest;
        // Cleared at once so a recreated activity finds null and finishes instead of asking again.
        pendingRequest = null;
        if (request == null) {
            finish();
            return;
        }
        request.requestPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        if (request != null) {
            request.dispatchResult(permissions, grantResults);
            request = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
        if (request != null) {
            // Returning from a settings screen carries no grant data, so the request gets nulls
            // and must check again itself.
            request.dispatchResult(null, null);
            request = null;
        }
    }
}
