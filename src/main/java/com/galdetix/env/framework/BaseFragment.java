package com.galdetix.env.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment inflating getLayoutId() and handing the root to initView.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected void initView(View root) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here because the fragment manager attaches the returned root.
        View root = inflater.inflate(getLayoutId(), container, false);
        initView(root);
        return root;
    }

    /**
     * False once the fragment is removed, detached or not yet added; check it before touching
     * views from a delayed callback.
     */
    public boolean isAlive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
