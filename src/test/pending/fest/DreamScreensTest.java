package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.data.DreamHistory;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.http.api.ApiList;
import com.rj.huangli.view.CustomTagView;
import com.rj.stub.server.StubServer;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: dream search with its history, a category's dreams, a dream's detail from the database or the server. */
@RunWith(RobolectricTestRunner.class)
public class DreamScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ApiList.Companion.setCurrentApiUrl(server.apiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchFindsByKeywordKeepsHistoryAndIgnoresAnEmptyKeyword() throws Exception {
        DreamMainActivity main = openDreamMain();
        main.findViewById(R.id.dream_main_search_layout).performClick();
        idle();
        EditText edit = main.findViewById(R.id.dream_search_edit_view);
        ListView results = main.findViewById(R.id.dream_home_search_result_list);

        edit.setText("鱼");
        waitFor(() -> results.getAdapter().getCount() > 0);
        DreamEntity found = (DreamEntity) results.getAdapter().getItem(0);
        assertEquals("梦见鱼", found.getName());

        Thread.sleep(650);
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DreamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("dream_id", -1));
        assertEquals("梦见鱼", DreamHistory.getHistory(main).get(0).getName());
        assertEquals(1, ((CustomTagView) main.findViewById(R.id.dream_home_search_history_tagview)).getTagsCount());

        // an empty keyword runs no search: the results go and the history shows
        edit.setText("");
        idle();
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dream_home_search_history_layout).getVisibility());
    }

    @Test
    public void categoryListsItsDreamsAndADreamOpensFromTheDatabaseElseTheServer() throws Exception {
        DreamMainActivity main = openDreamMain();
        ListView categories = null;
        android.widget.GridView grid = main.findViewById(R.id.dream_category_gridview);
        int animals = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("动物".equals(((DreamCategoryEntity) grid.getAdapter().getItem(i)).getName())) animals = i;
        }
        Thread.sleep(650);
        grid.performItemClick(null, animals, animals);
        idle();
        ListView dreams = main.findViewById(R.id.dream_category_drop_down_list_view);
        // header row plus the dreams of the first child category (禽鸟)
        waitFor(() -> dreams.getAdapter().getCount() > 1);
        View row = dreams.getAdapter().getView(1, null, dreams);
        assertEquals("梦见鸟", ((TextView) row.findViewById(R.id.dream_list_textview_1)).getText().toString());

        row.findViewById(R.id.dream_list_textview_1).performClick();
        DreamDetailActivity fromDb = launch(shadowOf(main).getNextStartedActivity());
        assertEquals("梦见鸟", ((TextView) fromDb.findViewById(R.id.dream_detail_key)).getText().toString());
        assertEquals(View.VISIBLE, fromDb.findViewById(R.id.dream_similar_container).getVisibility());

        // a dream the local database lacks (as the local push links to) comes from the server
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DreamDetailActivity.startDetail(host, 968);
        DreamDetailActivity fromServer = launch(shadowOf(host).getNextStartedActivity());
        TextView key = fromServer.findViewById(R.id.dream_detail_key);
        waitFor(() -> "梦见蛇".equals(key.getText().toString()));
        assertTrue(((TextView) fromServer.findViewById(R.id.dream_detail_content)).getText().length() > 0);
    }

    private static DreamMainActivity openDreamMain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DreamMainActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(DreamMainActivity.class, intent).setup().get();
    }

    private static DreamDetailActivity launch(Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(DreamDetailActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.get()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
