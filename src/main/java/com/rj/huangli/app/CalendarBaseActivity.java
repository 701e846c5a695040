package com.rj.huangli.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.rj.huangli.R;
import com.rj.huangli.view.LoadingDialog;

/**
 * Base of the app's screens: a transparent status bar over the content (the title bar gets the
 * status bar's height as top padding), posting to the main thread while the screen lives, a
 * loading dialog, and the fragment switching a host screen overrides.
 */
public class CalendarBaseActivity extends AppCompatActivity {

    /**
     * Tasks run on the main thread wherever they are posted from. onDestroy drops any still
     * waiting.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog loadingDialog;

    /** Lays the content under a transparent status bar with dark icons. */
    protected void initImmersionBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lays the content under the status bar, so the title bar needs
        // setClipPaddingView.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status bar icons exist only from API 23; below that the icons stay light on the
            // transparent bar.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    protected void initStatusBar() {
        initImmersionBar();
    }

    protected void setupStatusBar() {
        initImmersionBar();
    }

    protected void setupWindow() {
        initImmersionBar();
    }

    /** The status bar as for every screen, and the title bar's back button closing the screen. */
    protected void initTitleBar() {
        initStatusBar();
        View back = findViewById(R.id.iv_simple_title_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    /** Pads the view (the title bar) by the status bar's height, as the content lies under it; a bar of fixed height grows by as much. */
    public void setClipPaddingView(View view) {
        if (view == null) {
            return;
        }
        // If the platform dimen is missing, the height is 0 and nothing changes.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the current padding, so a second call pads the view twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        // Only a fixed height (>= 0) grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left
        // alone. For example, a 144 px bar with a 72 px status bar becomes 216 px.
        if (view.getLayoutParams() != null && view.getLayoutParams().height >= 0) {
            view.getLayoutParams().height += height;
        }
    }

    /** Runs the task unless the screen is finishing or gone; its failure is swallowed. */
    public void runSafely(Runnable runnable) {
        if (runnable == null || isFinishing() || isDestroyed()) {
            return;
        }
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // A negative delay counts as 0. The finishing check runs when the task runs, so a task
            // posted before finish() is dropped.
            handler.postDelayed(() -> runSafely(runnable), Math.max(0, delayMillis));
        }
    }

    public void postTask(Runnable runnable) {
        post(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        post(runnable);
    }

    public void showLoading(String message, boolean cancelable) {
        // The old dialog is closed first, so at most one loading dialog is showing.
        hideLoading();
        loadingDialog = new LoadingDialog(this).setMessage(message).setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** Host screens show the fragment of the tag, added on top (isAdd) or in place. */
    public void switchFragment(String tag, boolean isAdd, boolean isAnim) {
    }

    /** Host screens show the fragment of the tag with the data. */
    public void showFragment(String tag, Object args) {
    }

    public void showFragment(String tag, boolean isAdd, boolean isAnim) {
        switchFragment(tag, isAdd, isAnim);
    }

    public void showFragmentWithData(String tag, Object data) {
        showFragment(tag, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every callback here drops delayed tasks still waiting.
        handler.removeCallbacksAndMessages(null);
        hideLoading();
    }
}
