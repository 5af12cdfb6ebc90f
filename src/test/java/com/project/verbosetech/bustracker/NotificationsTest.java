/*
 * Tests the notifications dialog opened from MainActivity's menu. Logs load ten per page, and the
 * next page is asked for when the last row is bound. An empty page ends the paging, and a failed
 * page is asked for again later.
 */
package com.project.verbosetech.bustracker;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.project.verbosetech.bustracker.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    private View view;
    private RecyclerView list;

    /** Twelve more logs, so that the second page holds seven; the first page shown. */
    private void openNotifications() throws Exception {
        // With the data file's five logs this gives 17, paged as 10 and 7. Starting at 10 keeps
        // each day two digits, from 2026-11-10 to 2026-11-21.
        for (int i = 10; i < 22; i++) {
            addLog(2, "PICKED", "Stop " + i, "2026-11-" + i + " 07:30:00");
        }
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        idle();
        view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notifications")).getView();
        list = view.findViewById(R.id.notification_grid);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void pagesLoadAtTheListsEndUntilAnEmptyPage() throws Exception {
        openNotifications();
        // newest first: the data file's logs are of December
        assertEquals("DROPPED", text(row(list, 0), R.id.title));
        assertEquals("Oak Street stop", text(row(list, 0), R.id.body));

        // Scrolling to row 9, the last of the first page, loads the second page.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 17);

        // the third page is empty and ends the paging: later logs are not asked for
        list.scrollToPosition(16);
        assertEquals("Stop 10", text(row(list, 16), R.id.body));
        waitAWhile();
        // These October logs are older than any shown, so they could only arrive on a further
        // page; the count holding at 17 below shows no such page was fetched.
        for (int i = 10; i < 30; i++) {
            addLog(2, "PICKED", "Old stop " + i, "2026-10-" + i + " 07:30:00");
        }
        list.scrollToPosition(0);
        row(list, 0);
        list.scrollToPosition(16);
        row(list, 16);
        waitAWhile();
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void aPageThatFailedIsAskedForAgain() throws Exception {
        openNotifications();
        // An unknown key makes the page request fail; the old key is kept so it can be restored.
        String key = prefs.getStringPreference("tpapi key", null);
        prefs.setStringPreference("tpapi key", "unknown");
        list.scrollToPosition(9);
        waitAWhile();
        assertEquals(10, list.getAdapter().getItemCount());

        prefs.setStringPreference("tpapi key", key);
        // Scrolling away and back binds row 9 again, which retries the page that failed.
        list.scrollToPosition(0);
        row(list, 0);
        list.scrollToPosition(9);
        row(list, 9);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
    }
}
