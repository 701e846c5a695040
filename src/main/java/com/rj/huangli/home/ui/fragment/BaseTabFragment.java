/*
 * Base class for the home tab fragments. It keeps the hosting CalendarBaseActivity, caches the
 * root view across view recreation, and calls the subclass hooks inflateView and setupViews from
 * onCreateView. Messages and Runnables go through a private Handler that forwards messages to
 * onMessage. When the fragment becomes visible and refreshTime is no longer valid, refreshData is
 * called. A back press pops a child fragment, sends the task to the back on the first tab, or asks
 * the activity to return to the first tab.
 */
package com.rj.huangli.home.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.constant.FragmentTracker;
import com.rj.huangli.home.config.HomeTabConfig;
import com.rj.huangli.prefs.StartupConfigPrefs;

import java.lang.ref.SoftReference;

public abstract class BaseTabFragment extends CalendarSupportFragment {

    public interface OnBackToFirstListener {

        void onBackToFirstFragment();
    }

    protected CalendarBaseActivity activity;
    protected OnBackToFirstListener backToFirstListener;

    private View rootView;
    /**
     * Created by a field initializer through the no-argument Handler constructor, so it is bound
     * to the Looper of the thread that constructs the fragment.
     */
    private FragmentHandler fragmentHandler = new FragmentHandler(this);
    /**
     * Starts at 0 and is checked in onSupportVisible to decide whether refreshData runs.
     */
    protected Long refreshTime = 0L;


    // Life Cycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity field is set only for a CalendarBaseActivity. Otherwise it stays null,
        // which is why subclasses check it before use.
        if (activity != null && activity instanceof CalendarBaseActivity) {
            this.activity = (CalendarBaseActivity)activity;
        }

        if (activity instanceof OnBackToFirstListener) {
            backToFirstListener = (OnBackToFirstListener) activity;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once; later calls reuse the same root view.
        if (rootView == null) {
            rootView = inflateView(inflater, container, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // The cached view must leave its old parent, because adding a view that already
                // has a parent throws IllegalStateException.
                parent.removeView(rootView);
            }
        }

        // Runs on every onCreateView, including when the cached root view is reused, so a
        // subclass's setup code runs again each time.
        setupViews(rootView);
        return rootView;
    }

    @CallSuper
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        FragmentTracker.onVisible(this);

        // refreshData does nothing by default, so this matters only to subclasses that override
        // it.
        if (!StartupConfigPrefs.INSTANCE.isDataValid(refreshTime)) {
            refreshData();
        }
    }

    @CallSuper
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        FragmentTracker.onInvisible(this);
    }

    // Life Cycle


    // Message

    protected void sendMessage(int what) {
        sendMessage(what, null);
    }

    protected void sendDelayedMessage(int what, long delayMillis) {
        sendMessageWithData(what, null, delayMillis);
    }

    protected void sendMessage(int what, Bundle data) {
        sendMessageWithData(what, data, 0);
    }

    protected void sendMessageWithData(int what, Bundle data, long delayMillis) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(data);
        // A delay of zero or less sends the message at once.
        if (delayMillis > 0) {
            fragmentHandler.sendMessageDelayed(msg, delayMillis);
        } else {
            fragmentHandler.sendMessage(msg);
        }
    }

    protected void removeMessages(int what) {
        fragmentHandler.removeMessages(what);
    }

    public void postTask(Runnable run) {
        postDelayedTask(run, 0);
    }

    public void postDelayedTask(Runnable run, long delayMillis) {
        if (run == null) {
            return;
        }
        if (delayMillis > 0) {
            fragmentHandler.postDelayed(run, delayMillis);
        } else {
            fragmentHandler.post(run);
        }
    }

    public void removeTask(Runnable run) {
        fragmentHandler.removeCallbacks(run);
    }

    // Message

    // Method

    public View findViewById(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        } else {
            return null;
        }
    }

    // Method

    // Methods To Override

    public void onIntentReceived(Intent intent) {

    }

    public void onRefreshRequest(boolean userOperated) {

    }

    protected abstract View inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void setupViews(View rootView);

    /**
     * Called on the handler's thread for each message while the fragment is still reachable; it
     * does nothing by default.
     */
    protected void onMessage(Message msg) {

    }

    // Methods To Override

    @Override
    public void onDetach() {
        super.onDetach();
        backToFirstListener = null;
    }

    @Override
    public boolean onBackPressedSupport() {
        // More than one child back stack entry means a pop is possible, and a single remaining
        // entry counts as the root.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else if (HomeTabConfig.isFirstTab(this)) {
            if (activity != null) {
                try {
                    // Any Throwable from moving the task to the back is caught and ignored.
                    activity.moveTaskToBack(true);
                } catch (Throwable e) {
                }
            }
        } else if (backToFirstListener != null) {
            backToFirstListener.onBackToFirstFragment();
        }
        // Always returns true, so the back press is consumed in every branch, even when no branch
        // acts.
        return true;
    }

    protected void refreshData() { }

    private static class FragmentHandler extends Handler {

        /**
         * The handler does not hold the fragment strongly. If the fragment has been collected,
         * messages are silently dropped.
         */
        private final SoftReference<BaseTabFragment> fragmentRef;

        FragmentHandler(BaseTabFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseTabFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onMessage(msg);
            }
        }
    }
}
