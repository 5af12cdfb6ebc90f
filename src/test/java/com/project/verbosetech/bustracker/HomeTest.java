/*
 * Tests the home list of MainActivity against the test server that AppTest provides. Each test
 * edits server.data before or after startMain. It then waits through loadedList until the list has
 * the expected row count and has stopped refreshing, and reads the rows with row and text. The
 * cases cover row contents, the empty view for empty and failed answers, the school name without
 * settings, pull-to-refresh, the bus service toggle and opening a student's details.
 */
package com.project.verbosetech.bustracker;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.project.verbosetech.bustracker.activity.MainActivity;
import com.project.verbosetech.bustracker.activity.StudentDetailActivity;
import com.project.verbosetech.bustracker.helper.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Polls until the adapter holds exactly count rows and the swipe spinner has stopped. For
     * count 0 the spinner check matters, since zero rows alone do not show that a load has ended.
     */
    private RecyclerView loadedList(MainActivity activity, int count) {
        final View view = current(activity).getView();
        final RecyclerView list = view.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == count && !((SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh)).isRefreshing());
        return list;
    }

    @Test
    public void listsTheStudentsWithSchoolClassAndPlace() throws Exception {
        RecyclerView list = loadedList(startMain(), 2);
        View ana = row(list, 0);
        assertEquals("Ana Lopez", text(ana, R.id.student_name));
        assertEquals("Class 4 B", text(ana, R.id.class_section));
        assertEquals("Green Valley School", text(ana, R.id.schoolName));
        assertEquals("HOME", text(ana, R.id.status));
        assertEquals("SCHOOL", text(row(list, 1), R.id.status));
        // The loaded students are also stored in preferences.
        assertEquals(2, Helper.getStudents(prefs).size());
    }

    @Test
    public void anEmptyOrFailedAnswerShowsTheEmptyView() throws Exception {
        // Index 1 goes before index 0; removing 0 first would shift the second student to 0 and
        // leave no index 1.
        server.data.getAsJsonArray("students").remove(1);
        server.data.getAsJsonArray("students").remove(0);
        MainActivity activity = startMain();
        loadedList(activity, 0);
        View view = current(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptyViewContainer).getVisibility());
        assertEquals(activity.getString(R.string.empty_home), text(view, R.id.emptyViewText));

        // With the server stopped the fetch fails, and a fresh activity must still end with zero
        // rows and the empty view.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MainActivity failed = activity;
        // loadedList reads current(activity).getView(), so the test first waits for current to
        // return a screen.
        waitFor(() -> current(failed) != null);
        loadedList(activity, 0);
        assertEquals(View.VISIBLE, current(activity).getView().findViewById(R.id.emptyViewContainer).getVisibility());
    }

    @Test
    public void withoutSettingsTheSchoolNameIsTheStudentsOwnOrHidden() throws Exception {
        // Without settings the first row shows its own school's name, and the second, which has no
        // school object, hides the field.
        server.data.remove("settings");
        server.data.getAsJsonArray("students").get(0).getAsJsonObject().getAsJsonObject("school").addProperty("school_name", "Hill School");
        server.data.getAsJsonArray("students").get(1).getAsJsonObject().remove("school");
        RecyclerView list = loadedList(startMain(), 2);
        assertEquals("Hill School", text(row(list, 0), R.id.schoolName));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.schoolName).getVisibility());
    }

    @Test
    public void aSwipeReloadsTheList() throws Exception {
        MainActivity activity = startMain();
        loadedList(activity, 2);
        server.data.getAsJsonArray("students").remove(0);
        SwipeRefreshLayout swipeRefresh = current(activity).getView().findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so reflection reads the
        // private mListener field and calls onRefresh as a swipe would. The field name belongs to
        // the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
        assertEquals("Luis Lopez", text(row(loadedList(activity, 1), 0), R.id.student_name));
    }

    @Test
    public void theBusServiceToggleShowsAtHomeAndChangesTheServer() throws Exception {
        RecyclerView list = loadedList(startMain(), 2);
        View ana = row(list, 0);
        // The toggle shows on Ana's HOME row and is hidden on Luis's SCHOOL row.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.studentAction).getVisibility());
        assertEquals(View.VISIBLE, ana.findViewById(R.id.studentAction).getVisibility());
        assertEquals("Present", text(ana, R.id.studentAction));

        ana.findViewById(R.id.studentAction).performClick();
        // The row is looked up on each poll because the list may bind a new view after the update.
        waitFor(() -> "Absent".equals(text(row(list, 0), R.id.studentAction)));
        assertEquals("INACTIVE", server.data.getAsJsonArray("students").get(0).getAsJsonObject().get("bus_service_status").getAsString());
        // After the answer the progress view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.studentActionProgress).getVisibility());
    }

    @Test
    public void aTapOnAStudentOpensItsDetailsInThreeTabs() throws Exception {
        MainActivity activity = startMain();
        row(loadedList(activity, 2), 1).performClick();
        // Robolectric records the started Intent instead of launching it, and the test then builds
        // the detail activity from that Intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentDetailActivity.class.getName(), intent.getComponent().getClassName());

        StudentDetailActivity detail = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();
        assertEquals("Luis Lopez", detail.getTitle().toString());
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Calendar", tabs.getTabAt(1).getText().toString());
    }
}
