/*
 * Stand-in for me.yokeyword:fragmentation (not served by Maven Central): the part of its
 * SupportActivityDelegate the app calls - root fragments loaded into a container, one shown and
 * the others hidden, found again by class after the activity is recreated.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportActivityDelegate {

    private final FragmentActivity activity;

    public SupportActivityDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Nothing to set up: transactions go straight to the activity's FragmentManager. */
    public void onCreate(Bundle savedInstanceState) {
    }

    private FragmentManager manager() {
        return activity.getSupportFragmentManager();
    }

    /** Adds the fragments to the container (tagged by class name), showing the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = manager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** Shows one fragment and hides the other (either may be null). */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            hideFragment = null;
        }
        FragmentTransaction transaction = manager().beginTransaction();
        if (showFragment != null) {
            transaction.show((Fragment) showFragment);
        }
        // A null hideFragment hides nothing here, whereas the library then hides every other
        // fragment the manager holds.
        if (hideFragment != null) {
            transaction.hide((Fragment) hideFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** The added fragment of that class (tagged by its name), or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        Fragment fragment = manager().findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(fragment) ? (T) fragment : null;
    }
}
