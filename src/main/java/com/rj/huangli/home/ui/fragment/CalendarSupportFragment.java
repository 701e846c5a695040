package com.rj.huangli.home.ui.fragment;

import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * A root fragment of the home screen's Fragmentation host: it is told when it becomes visible to
 * the user and when it stops being so (shown or hidden as a tab, or its screen resumed or paused
 * while shown), and may take the back key.
 */
public abstract class CalendarSupportFragment extends Fragment implements ISupportFragment {

    /**
     * The last state dispatched; the callbacks fire only when it changes.
     */
    private boolean supportVisible;

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab that resumes stays invisible.
        dispatchSupportVisible(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab shown before its screen resumes is not dispatched here; onResume reports it later.
        dispatchSupportVisible(!hidden && isResumed());
    }

    private void dispatchSupportVisible(boolean visible) {
        // onResume and onHiddenChanged can both report the same state, so repeats are dropped.
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /** @return true when the fragment took the back key */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Leaves this fragment: pops the top of the stack it was added to. */
    public void pop() {
        // This pops the top of the parent manager's stack, which need not be this fragment.
        getParentFragmentManager().popBackStack();
    }
}
