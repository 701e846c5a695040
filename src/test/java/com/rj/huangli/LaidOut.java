package com.rj.huangli;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/** What a screen's job shows must be laid out inside its window with a height above 0, not only hold its data. */
public final class LaidOut {

    /** Lets the window lay out, then checks the list's first row (none when the list has no room). */
    public static void assertFirstRowInWindow(ViewGroup list) {
        // 100 ms of main looper time lets posted layout passes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A list with no room lays out no row, and getChildAt(0) returns null.
        assertNotNull(list + " lays out a row", list.getChildAt(0));
        assertInWindow(list.getChildAt(0));
    }

    public static void assertInWindow(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(view + " is shown", view.isShown());
        assertTrue(view + " has a height", view.getHeight() > 0);
        // Only the top-left corner is checked, so a view may still extend past the window's edge.
        assertTrue(view + " starts inside the window (y " + at[1] + " of " + window.getHeight() + ")",
                at[0] >= 0 && at[0] < window.getWidth() && at[1] >= 0 && at[1] < window.getHeight());
    }

    /** A title bar's title (or switch) lies inside the bar, its middle below the bar's top padding (the status bar's room), a text at least a line tall. */
    public static void assertInTitleBar(View title, View bar) {
        assertInWindow(title);
        int[] at = new int[2];
        int[] barAt = new int[2];
        title.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        // The title's offset from the bar's top; both positions are measured in the same window.
        int top = at[1] - barAt[1];
        assertTrue(title + " lies inside its bar (" + top + ".." + (top + title.getHeight()) + " of " + bar.getHeight() + ")",
                top >= 0 && top + title.getHeight() <= bar.getHeight());
        // For example, a bar padding of 72 with a title 48 tall at top 60 gives a middle of 84,
        // which passes.
        assertTrue(title + "'s middle lies below the bar's top padding of " + bar.getPaddingTop(), top + title.getHeight() / 2 > bar.getPaddingTop());
        // Views other than TextView pass this check.
        assertTrue(title + " is a line tall", !(title instanceof TextView) || title.getHeight() >= ((TextView) title).getLineHeight());
    }

    private LaidOut() {
    }
}
