/*
 * Base fragment that caches its content view across view recreations and runs a one-shot lazy load
 * once the view exists and the fragment is marked visible to the user. Subclasses supply
 * createContentView and initViews and may override the visibility, lazy-load and refresh hooks. It
 * keeps the host activity when that activity is a CalendarBaseActivity, and it offers a handler
 * for posting runnables that is cleared on destroy.
 */
package com.rj.huangli.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rj.huangli.app.CalendarBaseActivity;

public abstract class CalendarBaseFragment extends Fragment {

    protected CalendarBaseActivity activity;

    protected boolean viewCreated = false;
    private View contentView;
    private Handler handler;
    public boolean loadEnabled = true;
    protected boolean visible; // fragment user visible

    public CalendarBaseFragment() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment,
        // so posted runnables run on that thread.
        handler = new Handler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity ac = getActivity();
        if (ac instanceof CalendarBaseActivity) {
            activity = (CalendarBaseActivity) ac;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible = true;
            onUserVisible();
            // Either this call or onCreateView may arrive last; each one checks the other flag, so
            // the load fires on whichever call completes the pair.
            loadIfReady();
        } else {
            visible = false;
            onUserInvisible();
        }
    }

    public void setHost(CalendarBaseActivity activity) {
        this.activity = activity;
    }

    private void loadIfReady() {
        if (viewCreated && visible) {
            // Disabled loading returns without clearing the flags, so a later call made after
            // loadEnabled is set back to true can still load.
            if (!loadEnabled) {
                return;
            }
            onLazyLoad();
            // Both flags are cleared after loading, so a further load needs a new onCreateView and
            // a new visible hint.
            viewCreated = false;
            visible = false;
        }
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    protected void onLazyLoad() { // 页面懒加载
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = createContentView(inflater, container, savedInstanceState);
        } else {
            // The cached view may still be attached to the container of an earlier view instance;
            // detaching it first means the returned view has no parent.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        // Runs on every onCreateView, including when the cached view is reused, so subclasses must
        // tolerate repeated calls on the same view.
        initViews(contentView);
        viewCreated = true;

        loadIfReady();
        return contentView;
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initViews(View view);

    public boolean isContentViewCreated() {
        return contentView != null;
    }

    public final void refreshIfCreated() {
        if (!isContentViewCreated()) {
            return;
        }
        onRefresh();
    }

    protected void onRefresh() {
    }

    public void postRunnable(final Runnable runnable) {
        postRunnableDelayed(runnable, 0);
    }

    public void postRunnableDelayed(final Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // A zero or negative delay posts at once, and a null runnable is ignored.
            if (delayMillis > 0L) {
                handler.postDelayed(runnable, delayMillis);
            } else {
                handler.post(runnable);
            }
        }
    }

    public void removeRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
