package com.rj.huangli.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;

/**
 * A screen hosting root fragments through Fragmentation's delegate, with a message handler and a
 * deferred start that runs once the main thread is idle after the first frame.
 */
public class FragmentationActivity extends CalendarBaseActivity {

    private SupportActivityDelegate delegate;
    private boolean foreground;
    private long resumeTime;
    /**
     * Runs on the main thread whatever thread posts. Messages that arrive while the screen is
     * finishing are dropped, and onDestroy clears the queue.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                FragmentationActivity.this.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The delegate is built before super.onCreate and gets onCreate right after it, with the
        // same saved state, so it exists for anything the base class's creation reaches.
        delegate = new SupportActivityDelegate(this);
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        delegate.loadMultipleRootFragment(containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        delegate.showHideFragment(showFragment, hideFragment);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return delegate.findFragment(fragmentClass);
    }

    protected void sendMessage(int what) {
        messageHandler.sendEmptyMessage(what);
    }

    protected void sendMessageDelayed(int what, long delayMillis) {
        messageHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void handleMessage(Message msg) {
    }

    /** Runs onDeferredInit once, when the main thread next has nothing else to do. */
    protected void startDeferredInit() {
        // Uses the queue of the calling thread, so calling this on the main thread makes
        // onDeferredInit run on the main thread.
        Looper.myQueue().addIdleHandler(() -> {
            if (!isFinishing()) {
                onDeferredInit();
            }
            // Returning false removes the idle handler, so it runs once and not on every idle.
            return false;
        });
    }

    protected void onDeferredInit() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
    }

    /** True between onResume and onPause. */
    public boolean isForeground() {
        return foreground;
    }

    /** Milliseconds since the screen last came to the front; 0 while it is in the background. */
    public long getStayDuration() {
        // For example, resumed at 1,000 ms and read at 4,500 ms gives 3,500.
        return foreground ? System.currentTimeMillis() - resumeTime : 0L;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending and delayed messages, so handleMessage is never reached after destroy.
        messageHandler.removeCallbacksAndMessages(null);
    }
}
