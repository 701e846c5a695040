/*
 * Drives a search screen for dream entries. Each edit to the search box cancels the previous
 * SearchThread and starts a new one, which queries DreamDatabaseManager for up to 50 matches by
 * name and posts the built SearchItem list to ResultAdapter on the UI thread. An empty query hides
 * the results and shows history tags, which loadHistory rebuilds from DreamHistory. Tapping a
 * result opens DreamDetailActivity, records the entry and refreshes the tags, while tapping a tag
 * only opens the detail. latestQueryTime is shared between the UI thread and the search threads so
 * that only the newest search updates the list.
 */
package com.rj.huangli.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.activity.DreamDetailActivity;
import com.rj.huangli.bean.TextStyle;
import com.rj.huangli.data.DreamHistory;
import com.rj.huangli.database.DreamDatabaseManager;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.CommonDialog;
import com.rj.huangli.view.CustomTagView;

import java.util.ArrayList;
import java.util.List;

public class DreamSearchFragment extends CalendarBaseFragment {

    private EditText searchEdit;
    private View cancelView;
    private View clearView;
    private ListView resultList;
    private View noResultLayout;
    private View historyLayout;
    private CustomTagView historyTagView;
    private ResultAdapter resultAdapter;
    private SearchThread searchThread;
    /**
     * Kept from createContentView so ResultAdapter.getView can inflate rows.
     */
    private LayoutInflater inflater;
    /**
     * Start time of the newest SearchThread, written by its constructor on the UI thread and
     * compared in each thread's run so that stale searches drop their results.
     */
    private long latestQueryTime;
    /**
     * Time of the last keyboard hide in loadIfReady, used to skip repeats within 150 ms.
     */
    private long lastClickTime;
    /**
     * String constant used as the monitor that serialises item building and posting between search
     * threads.
     */
    private static final String LOCK_TAG = "dream_lock_tag";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_dream_search, container, false);
        searchEdit = rootView.findViewById(R.id.dream_search_edit_view);
        // The TextWatcher is attached later in this method, so this reset starts no search.
        searchEdit.setText("");
        cancelView = rootView.findViewById(R.id.dream_search_cancel_view);
        // Resets the screen to its idle state and hides the keyboard before handing control to
        // onBackPressed.
        cancelView.setOnClickListener(new ThrottledClickListener(new OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                clearView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.GONE);
                // Set after the text reset above, because the TextWatcher may have just made the
                // history visible.
                historyLayout.setVisibility(View.GONE);
                searchEdit.clearFocus();
                AndroidSystemUtils.hideSoftInput(getContext(), searchEdit);
                activity.onBackPressed();
            }
        }));
        clearView = rootView.findViewById(R.id.dream_edit_clear_view);
        clearView.setOnClickListener(new com.rj.huangli.utils.ThrottledClickListener(new com.rj.huangli.utils.OnLimitClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text lets the TextWatcher hide the results and bring back the
                // history.
                searchEdit.setText("");
            }
        }));
        historyLayout = rootView.findViewById(R.id.dream_home_search_history_layout);
        historyTagView = rootView.findViewById(R.id.dream_home_search_history_tagview);
        historyTagView.setMaxLine(2);
        rootView.findViewById(R.id.dream_home_search_history_delete).setOnClickListener(
                new com.rj.huangli.utils.ThrottledClickListener(new com.rj.huangli.utils.OnLimitClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmClearHistory();
                    }
                }));
        resultList = rootView.findViewById(R.id.dream_home_search_result_list);
        noResultLayout = rootView.findViewById(R.id.dream_home_search_no_result_layout);
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Taps that RapidClickGuard reports as rapid are dropped so one tap opens a
                    // single detail screen.
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }
                    Object item = parent.getItemAtPosition(position);
                    if (item != null) {
                        if (item instanceof DreamEntity) {
                            DreamEntity entity = (DreamEntity) item;
                            DreamDetailActivity.startDetail(getContext(), entity.getId());
                            DreamHistory.addHistory(getContext(), entity);
                            loadHistory();
                            // loadHistory shows the history layout whenever entries exist, so it
                            // is hidden again while a query's results are on screen.
                            if (!TextUtils.isEmpty(searchEdit.getText())) {
                                historyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // Only a finger-driven scroll start clears focus and hides the keyboard; fling and
                // idle states are ignored.
                if (SCROLL_STATE_TOUCH_SCROLL == state) {
                    if (getActivity() != null) {
                        View focusView = getActivity().getCurrentFocus();
                        if (focusView != null) {
                            focusView.clearFocus();
                        }
                    }
                    loadIfReady();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int state, int count, int totalItem) {

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<SearchItem> items = new ArrayList<SearchItem>();
                String newText = searchEdit.getText().toString();
                if (TextUtils.isEmpty(newText)) {
                    clearView.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.GONE);
                    // Shown only when tags exist, so an empty history section stays hidden.
                    if (historyTagView.getTagsCount() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    items.clear();
                    if (resultAdapter != null) {
                        // An empty list replaces the adapter data so results from the previous
                        // query are not kept.
                        resultAdapter.setItems(items);
                    }
                } else {
                    clearView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);
                    noResultLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                    // Marks the previous search cancelled; that thread still finishes its query
                    // but does not post results.
                    if (searchThread != null) {
                        searchThread.cancel();
                    }
                    // The constructor stores this start time in latestQueryTime, which also makes
                    // earlier threads stale even if they were never cancelled.
                    searchThread = new SearchThread(System.currentTimeMillis(), newText);
                    searchThread.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        historyTagView.setOnTagClickListener(new CustomTagView.OnTagClickListener() {
            @Override
            public void onTagClick(@Nullable TextStyle tag, int i) {
                if (tag == null) {
                    return;
                }
                // Each tag carries the DreamEntity set in loadHistory; unlike a result tap, this
                // does not update the history.
                DreamEntity dreamEntity = (DreamEntity) tag.getTag();
                if (dreamEntity != null) {
                    DreamDetailActivity.startDetail(getContext(), dreamEntity.getId());
                }
            }
        });
        return rootView;
    }

    @Override
    protected void initViews(View rootView) {
        // Shown first; loadHistory then hides it again if nothing is stored.
        historyLayout.setVisibility(View.VISIBLE);
        loadHistory();
        // Focus is requested first so the delayed showSoftInput targets the search box.
        searchEdit.requestFocus();
        showKeyboardDelayed();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (searchEdit != null) {
            // An EditText can restore saved text here; clearing it makes the screen start empty
            // and lets the TextWatcher show the history instead of a search.
            searchEdit.setText("");
        }
    }

    private void loadHistory() {
        // Tags are cleared first so that reloading does not duplicate entries.
        historyTagView.clearTags();
        List<DreamEntity> historys = DreamHistory.getHistory(getContext());
        if (historys != null && historys.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            for (DreamEntity entity : historys) {
                TextStyle style = new TextStyle(entity.getName());
                style.setTag(entity);
                historyTagView.addTag(style);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    protected void loadIfReady() {
        // Hides the keyboard at most once per 150 ms. For example, calls at 1000 and 1100 ms hide
        // only once, while a call at 1200 ms hides again because 200 > 150.
        long current = System.currentTimeMillis();
        if (current - lastClickTime > 150) {
            lastClickTime = current;
            AndroidSystemUtils.hideSoftInput(getContext(), searchEdit);
        }
    }

    protected void showKeyboardDelayed() {
        postRunnableDelayed(new Runnable() {
            public void run() {
                AndroidSystemUtils.showSoftInput(getContext(), searchEdit);
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment pauses, subject to the same 150 ms spacing.
        loadIfReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // saveHistory is called here, once the fragment is destroyed.
        DreamHistory.saveHistory(getContext());
    }

    private void confirmClearHistory() {
        // Asks for confirmation before the whole history is removed.
        CommonDialog dialog = new CommonDialog(getContext());
        dialog.setContentHtml("确认删除全部历史记录？");
        dialog.setConfirmListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                // On confirm the history is cleared and the tags reloaded, which hides the history
                // layout.
                DreamHistory.clearHistory(getContext());
                loadHistory();
            }
        });
        dialog.show();
    }

    /**
     * Background query for one keyword. Its results are discarded if cancel was called or a newer
     * thread has been constructed since.
     */
    private class SearchThread extends Thread {

        private String keyword;
        private List<DreamEntity> results;
        private long startTime;
        /**
         * Set by cancel on the UI thread and read both on this thread and in the posted runnable.
         */
        private boolean cancelled;

        SearchThread(long startTime, String keyword) {
            this.startTime = startTime;
            this.keyword = keyword;
            // Only the most recently started search may publish its results.
            latestQueryTime = this.startTime;
        }

        void cancel() {
            cancelled = true;
        }

        public void run() {
            // A null result becomes an empty list so later steps handle "no matches" the same way.
            results = DreamDatabaseManager.searchDreamsByName(keyword, 50);
            if (results == null) {
                results = new ArrayList<DreamEntity>();
            }
            if (cancelled) {
                return;
            }
            // Checked before taking the lock so stale searches return without building items.
            if (resultList == null || latestQueryTime != startTime) {
                return;
            }
            synchronized (LOCK_TAG) {
                List<SearchItem> items = buildItems(results);
                // Checked again after building, since a newer search may have started in the
                // meantime.
                if (cancelled || latestQueryTime != startTime) {
                    return;
                }
                postRunnable(new Runnable() {
                    public void run() {
                        // Checked once more on the UI thread because cancel can arrive after the
                        // runnable is posted.
                        if (cancelled) {
                            return;
                        }
                        // An empty result shows the no-result layout only if the box still holds
                        // text. For example, an empty answer that arrives after the box was
                        // cleared leaves the layout hidden.
                        if (items == null || items.size() == 0) {
                            String keyword = searchEdit.getText() + "";
                            if (!keyword.equals("")) {
                                noResultLayout.setVisibility(View.VISIBLE);
                            } else {
                                noResultLayout.setVisibility(View.GONE);
                            }
                        }
                        // Non-empty results leave noResultLayout as it is; the TextWatcher already
                        // hid it when this search started.
                        resultAdapter.setItems(items);
                    }
                });
            }
        }

        private List<SearchItem> buildItems(List<DreamEntity> results) {
            // Builds from a copy of the query results.
            List<DreamEntity> newResults = new ArrayList<DreamEntity>(results);
            List<SearchItem> newItems = new ArrayList<SearchItem>();
            // An empty input yields an empty list rather than null, so the UI runnable takes its
            // empty branch.
            if (newResults.size() <= 0) {
                newItems.clear();
                return newItems;
            }

            List<SearchItem> dreamItems = new ArrayList<SearchItem>();
            for (DreamEntity entity : newResults) {
                SearchItem item = new SearchItem();
                item.setEntity(entity);
                // The entity name becomes the row text, which getView renders through
                // Html.fromHtml.
                String text = entityName(entity);
                item.setText(text);
                dreamItems.add(item);
            }
            return dreamItems;
        }

        private String entityName(@NonNull DreamEntity entity) {
            return entity != null ? entity.getName() : "";
        }
    }

    /**
     * Backs the result ListView. getItem returns the DreamEntity rather than the SearchItem, which
     * the click listener relies on for its instanceof check.
     */
    private class ResultAdapter extends BaseAdapter {

        private List<SearchItem> items;

        ResultAdapter() {
            items = new ArrayList<SearchItem>();
        }

        public Object getItem(int i) {
            return getEntityAt(i);
        }

        /**
         * A null list is ignored and the current list is kept; a non-null list is used as given,
         * not copied.
         */
        void setItems(List<SearchItem> items) {
            if (items == null) {
                return;
            }
            this.items = items;
            notifyDataSetChanged();
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public DreamEntity getEntityAt(int i) {
            if (items  == null) {
                return null;
            }
            // A position out of range returns null, and the click listener then does nothing.
            if (i < 0 || i >= items.size()) {
                return null;
            }
            return items.get(i).getEntity();
        }

        public long getItemId(int i) {
            // Row ids are simply positions.
            return i;
        }

        public View getView(int i, View srcView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (srcView == null) {
                // Inflated without a parent, so layout params on the row's root element are not
                // applied.
                srcView = inflater.inflate(R.layout.item_dream_search_list, null);
                TextView nameView = srcView.findViewById(R.id.dream_list_item_name_view);
                viewHolder = new ViewHolder();
                viewHolder.nameView = nameView;
                srcView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) srcView.getTag();
            }

            String itemText = items.get(i).getText();
            try {
                // Html.fromHtml renders markup in the name; if it throws, the raw text is shown
                // instead.
                viewHolder.nameView.setText(Html.fromHtml(itemText));
            } catch (Exception e) {
                viewHolder.nameView.setText(itemText);
            }
            return srcView;
        }
    }

    private class SearchItem {

        private DreamEntity dreamEntity;

        private String text;

        String getText() {
            return text;
        }

        void setText(String text) {
            this.text = text;
        }

        DreamEntity getEntity() {
            return dreamEntity;
        }

        void setEntity(DreamEntity entity) {
            this.dreamEntity = entity;
        }
    }

    private class ViewHolder {

        private TextView nameView;
    }
}
