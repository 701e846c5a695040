/*
 * Shows one dream interpretation, picked by an integer id from the launching intent, along with a
 * grid of related dreams and a feed ad. handleIntent reads the id and builds a fresh list and
 * adapter. loadData then looks the entry up in the local dream database and calls the network API
 * only when the local row is missing or its content is empty. Both paths end in showDream, which
 * chooses the content, empty or error state. Each of the four state methods sets the same loading,
 * error, empty and scroll views so that exactly one of them is visible.
 */
package com.rj.huangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rj.adsdk.view.ErrorView;
import com.rj.adsdk.view.LoadingView;
import com.app.http.ApiClient;
import com.app.http.Call;
import com.app.http.Callback;
import com.rj.http.bean.Response;
import com.app.util.Analytics;
import com.rj.huangli.R;
import com.rj.huangli.ad.AdFeedView;
import com.rj.huangli.ad.VideoUnlockDialog;
import com.rj.huangli.adapter.DreamObjectAdapter;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.constant.ApiRequester;
import com.rj.huangli.database.DreamDatabaseManager;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.http.api.ApiServiceHolder;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.prefs.LocalPushPrefs;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.NetworkUtils;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.view.CustomScrollView;
import com.rj.huangli.view.EmptyView;
import com.rj.huangli.view.MeasureGridView;
import com.rj.huangli.view.SimpleTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DreamDetailActivity extends CalendarBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra keys written by startWithExtras and read back by handleIntent, so both sides must keep
     * using these constants.
     */
    private static final String DREAM_ID_EXTRA = "dream_id";
    private static final String BACK_TO_MAIN_EXTRA = "back_to_dream_main";

    private CustomScrollView scrollView;
    private LoadingView loadingView;
    private ErrorView errorView;
    private EmptyView emptyView;

    private TextView keyText;
    private TextView contentText;
    private View similarContainer;
    private MeasureGridView similarGrid;

    private AdFeedView adFeedView;
    private View adDividerView;

    /**
     * Set from the intent only when the extra is present; -1 is only the getIntExtra fallback.
     */
    private int dreamId;
    /**
     * Backing list for the related-dream grid; showDream replaces it with the database result and
     * hands the new list to the adapter.
     */
    private List<DreamEntity> dreamList;
    private DreamObjectAdapter adapter;

    /**
     * Reused as the output rectangle of getLocalVisibleRect, so it is allocated once rather than
     * on every scroll event.
     */
    private Rect visibleRect;
    /**
     * True while the ad is on screen, so the exposure event fires once each time the ad scrolls
     * into view rather than on every scroll tick.
     */
    private boolean adVisible;
    /**
     * Kept in sync by the ad callbacks; checkAdVisibility reports nothing until an ad has actually
     * loaded.
     */
    private boolean adLoaded;

    /**
     * When it equals 1, leaving this page opens DreamMainActivity first; startDetail always passes
     * -1, so only startDetailWithMode callers can request it.
     */
    private int backToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_detail);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // Must run before initViews and loadData, because loadData needs the dreamId and adapter
        // set here.
        handleIntent(getIntent());
        initViews();
        initListeners();
        loadData();
        loadAdFeed();

        Analytics.EventTracker.onEvent("周公解梦结果页-进入");
        ApiRequester.INSTANCE.sendRequest(3);
        LocalPushPrefs.INSTANCE.recordUserAction(4);
    }

    /**
     * The callbacks only flip adLoaded and the divider: the divider is shown on success and hidden
     * on close, so it never appears around an empty ad slot.
     */
    private void loadAdFeed() {
        if (adFeedView != null) {
            adFeedView.showAd(new AdFeedView.AdFeedParams(1309, "YOUR_AD_CODE_ID", "YOUR_AD_POS_ID"),
                    null,
                    new AdFeedView.AdFeedCallback() {
                        @Override
                        public void onAdFeedSuccess() {
                            adLoaded = true;
                            if (adDividerView != null) {
                                adDividerView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdFeedFail() {
                            adLoaded = false;
                        }

                        @Override
                        public void onAdFeedClose() {
                            adLoaded = false;
                            if (adDividerView != null) {
                                adDividerView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // A redelivered intent reuses the same views, so the scroll position is reset before the
        // new dream loads.
        scrollView.fullScroll(View.FOCUS_UP);
        loadData();
    }

    private void handleIntent(Intent intent) {
        // Without a dream id there is nothing to load, so the page closes.
        if (intent == null || !intent.hasExtra(DREAM_ID_EXTRA)) {
            finish();
            return;
        }
        dreamId = intent.getIntExtra(DREAM_ID_EXTRA, -1);
        backToMain = intent.getIntExtra(BACK_TO_MAIN_EXTRA, -1);
        // A new list and adapter are built for every handled intent; loadData attaches this
        // adapter to the grid, so entries from a previous dream are dropped.
        dreamList = new ArrayList<>();
        adapter = new DreamObjectAdapter(this, dreamList);
        intent.removeExtra("comeFrom");
    }

    private void initViews() {
        scrollView = (CustomScrollView) findViewById(R.id.dream_detail_scroll);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        errorView = (ErrorView) findViewById(R.id.view_error);
        emptyView = (EmptyView) findViewById(R.id.view_empty);
        emptyView.setText(getString(R.string.dream_empty_data_about_word));

        keyText = (TextView) findViewById(R.id.dream_detail_key);
        contentText = (TextView) findViewById(R.id.dream_detail_content);
        similarContainer = findViewById(R.id.dream_similar_container);
        similarGrid = (MeasureGridView) findViewById(R.id.dream_similar_gridView);

        adFeedView = (AdFeedView) findViewById(R.id.mob_ad_view);
        adDividerView = findViewById(R.id.ad_divider_view);

        scrollView.setScrollListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    /**
     * Every scroll step rechecks whether the ad has come into or gone out of view.
     */
    private void onScrollChanged(ScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        checkAdVisibility();
    }

    /**
     * getLocalVisibleRect returns true when any part of the ad lies on screen. Only a change from
     * hidden to visible sends the exposure event, so scrolling away and back counts as a new
     * exposure.
     */
    private void checkAdVisibility() {
        if (scrollView == null || adFeedView == null || !adLoaded) {
            return;
        }
        if (visibleRect == null) {
            visibleRect = new Rect();
            scrollView.getHitRect(visibleRect);
        }
        if (adFeedView.getLocalVisibleRect(visibleRect)) {
            if (!adVisible) {
                adVisible = true;
                Analytics.EventTracker.onEvent("周公解梦-大图广告-曝光");
            }
        } else {
            adVisible = false;
        }
    }

    private void initListeners() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(v -> onBackClick(v));
        similarGrid.setOnItemClickListener(this);
    }

    private void onBackClick(View v) {
        exitPage();
    }

    /**
     * Called from onCreate and onNewIntent; it always shows the loading state first, then the
     * local database result or the network fallback.
     */
    private void loadData() {
        similarGrid.setAdapter(adapter);
        showLoading();

        DreamEntity dream = DreamDatabaseManager.queryDreamById(dreamId);
        // A local row with empty content is treated as missing, so the API gets a chance to supply
        // the full text.
        if (dream != null && !TextUtils.isEmpty(dream.getContent())) {
            showDream(dream);
        } else {
            fetchDream(dreamId);
        }
    }

    /**
     * Also used by the retry button, which goes straight to the network without rechecking the
     * database. A successful response goes to showDream, which copes with null data. A failed call
     * maps to error code 1 when the device is offline and 2 otherwise.
     */
    private void fetchDream(int dreamId) {
        showLoading();
        ApiServiceHolder.getApiService()
                .fetchDreamDetailData(String.valueOf(dreamId),
                        ApiList.Companion.getCurrentApiUrl() + "?c=DreamDetail&m=DreamDetail")
                .enqueue(new Callback<Response<DreamEntity>>() {
                    @Override
                    public void onResponse(Call<Response<DreamEntity>> call,
                                          Response<DreamEntity> response) {
                        if (ApiClient.isSuccess(response)) {
                            showDream(response.getData());
                        } else {
                            showError(2);
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<DreamEntity>> call, Throwable t) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            showError(2);
                        } else {
                            showError(1);
                        }
                    }
                });
    }

    /**
     * Null data is treated like a failed request and reuses the offline-versus-other error split.
     * Empty content shows the empty view, and anything else fills the text views and the
     * related-dream grid.
     */
    private void showDream(DreamEntity dreamEntity) {
        if (dreamEntity == null) {
            if (NetworkUtils.isNetworkAvailable()) {
                showError(2);
            } else {
                showError(1);
            }
            return;
        }

        if (TextUtils.isEmpty(dreamEntity.getContent())) {
            showEmpty();
        } else {
            showContent();
            String name = dreamEntity.getName();
            if (TextUtils.isEmpty(name)) {
                keyText.setText("");
            } else {
                keyText.setText(name);
            }

            String content = dreamEntity.getContent();
            if (TextUtils.isEmpty(content)) {
                keyText.setText("");
            } else {
                try {
                    // Content is rendered as HTML; if parsing throws, the content view keeps its
                    // previous text instead of the page crashing.
                    contentText.setText(Html.fromHtml(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The related ids arrive as one string that the database query resolves. The grid
            // section stays hidden when the string is empty or the query finds nothing.
            String similarId = dreamEntity.getSimilarDreamId();
            if (TextUtils.isEmpty(similarId)) {
                similarContainer.setVisibility(View.GONE);
            } else {
                dreamList.clear();
                dreamList = DreamDatabaseManager.queryDreamsByIds(similarId, 10);
                if (dreamList == null || dreamList.size() == 0) {
                    similarContainer.setVisibility(View.GONE);
                } else {
                    similarContainer.setVisibility(View.VISIBLE);
                    adapter.setObjects(dreamList);
                }
            }
        }
    }

    /**
     * Callers pass 1 when no network is available and 2 for any other failure; the retry button it
     * installs calls fetchDream.
     */
    private void showError(int errorCode) {
        loadingView.setVisibility(false);
        errorView.show(true, errorCode, v -> onRetryClick(v));
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    private void onRetryClick(View v) {
        fetchDream(dreamId);
    }

    private void showLoading() {
        loadingView.setVisibility(true);
        errorView.show(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(false);
        errorView.show(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingView.setVisibility(false);
        errorView.show(false, 0, null);
        emptyView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * RapidClickGuard drops quick repeated taps so a related dream is not opened twice. Opening
     * goes through startDetail, so it passes the same unlock gate and never returns to the main
     * dream page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        DreamEntity dream = adapter.getObject(position);
        if (dream != null) {
            startDetail(this, dream.getId());
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Shared by the title-bar back button and the system back key, so both honor backToMain the
     * same way.
     */
    private void exitPage() {
        if (backToMain == 1) {
            DreamMainActivity.start(this);
        }
        finish();
    }

    public static void startDetail(Context context, int dreamId) {
        startDetailWithMode(context, dreamId, -1);
    }

    /**
     * The activity is started only from the last lambda, so VideoUnlockDialog decides whether and
     * when it opens, based on the stored unlock flag; resetDreamSearchTimes is handed over as a
     * separate callback.
     */
    public static void startDetailWithMode(Context context, int dreamId, int backToMain) {
        VideoUnlockDialog.INSTANCE.openBehindGate(context, CommonConfigPrefs.INSTANCE.isDreamUnlocked(), 1402,
                CommonConfigPrefs.INSTANCE::resetDreamSearchTimes, () -> startWithExtras(context, dreamId, backToMain));
    }

    private static void startWithExtras(Context context, int dreamId, int backToMain) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put(DREAM_ID_EXTRA, dreamId);
        extras.put(BACK_TO_MAIN_EXTRA, backToMain);
        CalendarUtil.startActivityWithExtras(context, DreamDetailActivity.class, extras);
    }
}
