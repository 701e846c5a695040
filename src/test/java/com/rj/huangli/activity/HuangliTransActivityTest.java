package com.rj.huangli.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rj.huangli.LaidOut;
import com.rj.huangli.R;
import com.rj.huangli.almanac.AlmanacDataLoader;
import com.rj.huangli.bean.LabelSet;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The explanations list of a day opens and shows the meaning of its yi/ji items. */
@RunWith(RobolectricTestRunner.class)
public class HuangliTransActivityTest {

    @Test
    public void showsTheExplanationOfTheDaysItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HuangliTransActivity.start(app, Calendar.getInstance(), 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        HuangliTransActivity activity = Robolectric.buildActivity(HuangliTransActivity.class, started).setup().get();
        ViewGroup bar = activity.findViewById(R.id.activity_title_bar);
        // Child 1 of the title bar holds the title.
        LaidOut.assertInTitleBar(bar.getChildAt(1), bar);

        ListView list = activity.findViewById(R.id.listview);
        // The adapter is set after a background load. This polls up to 500 × 10 ms = 5 s, running
        // main-looper tasks between checks.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        // The list has seven sections.
        assertTrue(list.getAdapter().getCount() == 7);

        @SuppressWarnings("unchecked")
        List<LabelSet> yiJi = (List<LabelSet>) list.getAdapter().getItem(0);
        LabelSet first = yiJi.get(0);
        String meaning = AlmanacDataLoader.queryTransValue(app, first.getTitle());
        assertNotNull(meaning);
        View row = list.getAdapter().getView(0, null, list);
        // The title and its meaning must both appear somewhere in the row's view tree.
        assertTrue(hasText(row, first.getTitle()) && hasText(row, meaning));
    }

    /**
     * A depth-first search for a TextView whose whole text equals the given text. contentEquals
     * also compares styled text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
