package com.rj.huangli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.cache.DiskInfoCache;
import com.rj.huangli.data.DreamHistory;
import com.rj.huangli.database.entity.DreamCategoryEntity;
import com.rj.huangli.database.entity.DreamEntity;
import com.rj.huangli.http.entity.CommonConfig;
import com.rj.huangli.prefs.CommonConfigPrefs;
import com.rj.huangli.utils.LinkOpener;
import com.rj.huangli.view.CustomTagView;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 4: dream search with its history, a category's dreams, a dream's detail from the database or the server. */
@RunWith(RobolectricTestRunner.class)
public class DreamScreensTest {

    @Test
    public void searchFindsByKeywordKeepsHistoryAndRefusesAnEmptyKeyword() throws Exception {
        ActivityController<DreamMainActivity> screen = openDreamMain();
        DreamMainActivity main = screen.get();
        main.findViewById(R.id.dream_main_search_layout).performClick();
        idle();
        EditText edit = main.findViewById(R.id.dream_search_edit_view);
        ListView results = main.findViewById(R.id.dream_home_search_result_list);

        // A one-element array, because the lambda below may only capture effectively final locals.
        // It keeps the item shown last.
        DreamEntity[] shown = {null};
        // Two identical searches check that the history keeps one entry. Each round waits for an
        // item object other than the one before, so stale results cannot pass.
        for (int search = 0; search < 2; search++) {
            DreamEntity before = shown[0];
            edit.setText("鱼");
            // Results arrive asynchronously, so the first item is re-read on each poll.
            waitFor(() -> (shown[0] = (DreamEntity) results.getAdapter().getItem(0)) != null && shown[0] != before);
            assertEquals("梦见鱼", shown[0].getName());
            LaidOut.assertFirstRowInWindow(results);
            // 650 ms is over the 600 ms click guard.
            Thread.sleep(650);
            results.performItemClick(null, 0, 0);
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(DreamDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail is opened by the dream's database id, not by its name.
            assertEquals(4, detail.getIntExtra("dream_id", -1));
        }
        // the dream is kept once in the history, however often it is found and opened
        assertEquals("梦见鱼", DreamHistory.getHistory(main).get(0).getName());
        // One tag after two searches and two opens: the history keeps no duplicate.
        assertEquals(1, ((CustomTagView) main.findViewById(R.id.dream_home_search_history_tagview)).getTagsCount());

        // a bare LIKE wildcard is refused: no result rather than every dream
        edit.setText("%");
        waitFor(() -> main.findViewById(R.id.dream_home_search_no_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getCount());

        // an empty keyword runs no search: the results go and the history shows
        edit.setText("");
        // An empty keyword starts no background search, so one pass of the main looper settles the
        // screen.
        idle();
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dream_home_search_history_layout).getVisibility());

        // leaving the dream screens writes the history out for the next start
        screen.pause().stop().destroy();
        // The key must match the one the app writes on leaving.
        assertTrue(DiskInfoCache.get(main, "lru_search_dream_history_data_key").contains("梦见鱼"));
    }

    @Test
    public void categoryListsItsDreamsAndADreamOpensFromTheDatabaseElseTheServer() throws Exception {
        DreamMainActivity main = openDreamMain().get();
        GridView grid = main.findViewById(R.id.dream_category_gridview);
        LaidOut.assertFirstRowInWindow(grid);
        // Found by name, so the test does not depend on the category order.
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
        // Position 0 is the header, so the first dream is at 1.
        View row = dreams.getAdapter().getView(1, null, dreams);
        assertEquals("梦见鸟", ((TextView) row.findViewById(R.id.dream_list_textview_1)).getText().toString());

        Thread.sleep(650);
        // The row's text view takes the click, not the list item.
        row.findViewById(R.id.dream_list_textview_1).performClick();
        DreamDetailActivity fromDb = launch(shadowOf(main).getNextStartedActivity());
        assertEquals("梦见鸟", ((TextView) fromDb.findViewById(R.id.dream_detail_key)).getText().toString());
        assertEquals(View.VISIBLE, fromDb.findViewById(R.id.dream_similar_container).getVisibility());
        LaidOut.assertInWindow(fromDb.findViewById(R.id.dream_detail_key));

        // a dream the local database lacks (as the local push links to) comes from the server;
        // back from it leads to the dream home, as the push link asks
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LinkOpener.openUri(host, "com.rj.calendar://dreamdetail/android?dreamId=968&backToDreamMain=1"));
        DreamDetailActivity fromServer = launch(shadowOf(host).getNextStartedActivity());
        TextView key = fromServer.findViewById(R.id.dream_detail_key);
        waitFor(() -> "梦见蛇".equals(key.getText().toString()));
        assertTrue(((TextView) fromServer.findViewById(R.id.dream_detail_content)).getText().length() > 0);
        fromServer.onBackPressed();
        assertEquals(DreamMainActivity.class.getName(),
                shadowOf(fromServer).getNextStartedActivity().getComponent().getClassName());
        // Back finishes the detail after starting the dream home.
        assertTrue(fromServer.isFinishing());

        // a dream neither has shows the error view
        assertTrue(LinkOpener.openUri(host, "com.rj.calendar://dreamdetail/android?dreamId=999"));
        DreamDetailActivity missing = launch(shadowOf(host).getNextStartedActivity());
        waitFor(() -> missing.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.dream_detail_scroll).getVisibility());
    }

    @Test
    public void theUnlockGateHoldsTheDetailAtTheConfiguredCount() {
        // the server's config: the second dream opened in a day needs the video
        CommonConfigPrefs.INSTANCE.saveConfig(new CommonConfig(null, 1, null, null, null,
                new CommonConfig.AdConfig(30, 600, -1, -1, 2)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "com.rj.calendar://dreamdetail/android?dreamId=3";

        assertTrue(LinkOpener.openUri(host, link));
        // The first open of the day starts the detail.
        assertNotNull(shadowOf(host).getNextStartedActivity());

        assertTrue(LinkOpener.openUri(host, link));
        // The second reaches the configured count: nothing starts and the gate dialog shows
        // instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // closing the dialog unlocks nothing: the next open meets the gate again
        gate.findViewById(R.id.dialog_button_close).performClick();
        idle();
        assertTrue(LinkOpener.openUri(host, link));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The dream home as the tools card and the local push open it: the app's dream link. */
    private static ActivityController<DreamMainActivity> openDreamMain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LinkOpener.openUri(host, "com.rj.calendar://dream/android"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(DreamMainActivity.class, intent).setup();
    }

    private static DreamDetailActivity launch(Intent intent) {
        assertNotNull(intent);
        return Robolectric.buildActivity(DreamDetailActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms, running main-looper tasks in between, and fails after 10 s of wall time.
     * Wall time, because the work runs on real background threads.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.get()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
