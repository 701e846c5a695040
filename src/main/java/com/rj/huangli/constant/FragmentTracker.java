package com.rj.huangli.constant;

import androidx.fragment.app.Fragment;
import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

/** Page statistics for the home tabs: a tab shown starts its page, a tab hidden ends it. */
public final class FragmentTracker {

    public static void onVisible(Fragment fragment) {
        IWlbClient client = WlbStatistic.getAppClient(fragment.getContext());
        // The simple class name is the page name, so onPageEnd must get the same class to close
        // the page. With no client, nothing is recorded.
        if (client != null) client.onPageStart(fragment.getClass().getSimpleName());
    }

    public static void onInvisible(Fragment fragment) {
        IWlbClient client = WlbStatistic.getAppClient(fragment.getContext());
        if (client != null) client.onPageEnd(fragment.getClass().getSimpleName());
    }
}
