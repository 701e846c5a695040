/*
 * Hosts the dream screens as fragments inside one container. The home screen is installed with
 * replace and kept off the back stack, while search and category screens are added on top and
 * pushed under their tag, so back pops them before the activity finishes. Home and search
 * fragments are cached in fields and reused; a new category fragment is built on every request,
 * carrying the chosen category id. The system back key is ignored while the home fragment reports
 * that it is not idle.
 */
package com.rj.huangli.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.fragment.DreamCategoryFragment;
import com.rj.huangli.fragment.DreamHomeFragment;
import com.rj.huangli.fragment.DreamSearchFragment;
import com.rj.huangli.prefs.LocalPushPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.view.SimpleTitleBar;

import java.util.HashMap;

public class DreamMainActivity extends CalendarBaseActivity {

    /**
     * Each tag is used both as the fragment tag and as the back-stack entry name, and
     * getOrCreateFragment maps it to a fragment.
     */
    public static final String MAIN_TAG = "main";
    public static final String SEARCH_TAG = "search";
    public static final String CATEGORY_TAG = "category";

    private DreamHomeFragment homeFragment;
    private DreamSearchFragment searchFragment;

    /**
     * Starts the page with an empty extras map; DreamDetailActivity uses this when its backToMain
     * value is 1.
     */
    public static void start(Context context) {
        CalendarUtil.startActivityWithExtras(context, DreamMainActivity.class, new HashMap<String, Object>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_main);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        initViews();
        // Installed with replace and no back-stack entry, so pressing back on the home screen
        // finishes the activity.
        switchFragment(MAIN_TAG, false, false);
        LocalPushPrefs.INSTANCE.recordUserAction(4);
    }

    private void initViews() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        goBack();
    }

    /**
     * Pops one back-stack entry synchronously. If nothing was popped, or the pop threw, the
     * activity finishes instead.
     */
    public void goBack() {
        try {
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return;
            }
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment visible = getVisibleFragment();
        // When the home fragment is visible and not idle, the back press is swallowed so that
        // fragment is not torn down mid-work.
        if (visible != null && visible instanceof DreamHomeFragment) {
            if (!((DreamHomeFragment) visible).isIdle()) {
                return;
            }
        }
        goBack();
    }

    /**
     * Returns the first visible fragment in FragmentManager order, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void switchFragment(String tag, boolean isAdd, boolean isAnim) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (isAdd) {
                if (isAnim) {
                    transaction.setCustomAnimations(R.anim.anim_activity_open_enter,
                            R.anim.anim_activity_open_exit);
                }
                transaction.add(R.id.dream_main_content, getFragment(tag), tag);
                transaction.addToBackStack(tag);
            } else {
                transaction.replace(R.id.dream_main_content, getFragment(tag), tag);
            }
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFragment(String tag, Object args) {
        try {
            Fragment fragment = getOrCreateFragment(tag, args);
            if (fragment == null) {
                return;
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragment.isAdded()) {
                if (fragment.isVisible() || fragment.isRemoving()) {
                    return;
                }
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } else {
                transaction.setCustomAnimations(R.anim.anim_activity_open_enter,
                        R.anim.anim_activity_open_exit);
                transaction.add(R.id.dream_main_content, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For CATEGORY_TAG with a DreamCategoryEntity whose id is 5, the new fragment gets a bundle
     * with category_id = 5; any other argument type leaves it without arguments. Unknown tags
     * return null, which showFragment treats as nothing to do.
     */
    private Fragment getOrCreateFragment(String tag, Object arg) {
        if (MAIN_TAG.equals(tag)) {
            if (homeFragment == null) {
                homeFragment = DreamHomeFragment.newInstance();
                homeFragment.setHost(this);
            }
            return homeFragment;
        } else if (SEARCH_TAG.equals(tag)) {
            if (searchFragment == null) {
                searchFragment = new DreamSearchFragment();
                searchFragment.setHost(this);
            }
            return searchFragment;
        } else if (CATEGORY_TAG.equals(tag)) {
            DreamCategoryFragment categoryFragment = new DreamCategoryFragment();
            categoryFragment.setHost(this);
            if (arg != null) {
                if (arg instanceof DreamCategoryEntity) {
                    int categoryId = ((DreamCategoryEntity) arg).getId();
                    Bundle data = new Bundle();
                    data.putInt("category_id", categoryId);
                    categoryFragment.setArguments(data);
                }
            }
            return categoryFragment;
        }
        return null;
    }

    private Fragment getFragment(String tag) {
        return getOrCreateFragment(tag, null);
    }
}
