/*
 * Opens StudentDetailActivity for the first student of the guardian who signs in with 5550101 and
 * checks its three tabs against data placed for the test. tab signs in, fetches the students
 * through the same BusService the app uses, and builds the activity from
 * StudentDetailActivity.newIntent. It then moves the ViewPager to a position and returns the view
 * of the fragment of the wanted type. controller and activity keep that screen so a test can go on
 * with it, for instance by recreating it. Each test adds its logs and saved places before calling
 * tab, which builds the screen that shows them.
 */
package com.project.verbosetech.bustracker;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.project.verbosetech.bustracker.activity.StudentDetailActivity;
import com.project.verbosetech.bustracker.fragment.BusTrackFragment;
import com.project.verbosetech.bustracker.fragment.CalenderFragment;
import com.project.verbosetech.bustracker.fragment.ContactsFragment;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StudentDetailTest extends AppTest {
    /**
     * Set by tab and used to rebuild the same screen with recreate().
     */
    private ActivityController<StudentDetailActivity> controller;
    private StudentDetailActivity activity;

    /** The details of the main guardian's first student, opened on the given tab. */
    private View tab(int position, Class<? extends Fragment> type) throws Exception {
        // Signing in first leaves a value under "tpapi key", and the students call below is made
        // with that value.
        signIn("5550101");
        // execute() calls the service synchronously, so the student is known before the activity
        // is built; get(0) throws if the list is empty.
        Student student = ApiUtils.getClient().create(BusService.class)
                .students(prefs.getStringPreference("tpapi key", null)).execute().body().get(0);
        controller = Robolectric.buildActivity(StudentDetailActivity.class,
                StudentDetailActivity.newIntent(RuntimeEnvironment.getApplication(), student)).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        // idle() lets the page change be processed before the attached fragments are searched.
        idle();
        return shown(type);
    }

    /**
     * Returns the view of the first attached fragment of the given type. If none is attached, it
     * fails the test with an AssertionError instead of returning null.
     */
    private View shown(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void busTrackShowsTodaysFirstPickupAndDropWithTheSavedPlaces() throws Exception {
        // Of these five logs for student 1, the checks below expect the 07:40 Oak Street pickup
        // and the 14:30 Pine drop to be shown.
        addLog(1, "PICKED", "Maple stop", today("07:10:00"));
        addLog(1, "PICKED", "Oak Street stop", today("07:40:00"));
        addLog(1, "REACHED_SCHOOL", "Green Valley School", today("08:05:00"));
        addLog(1, "DROPPED", "Pine stop", today("14:30:00"));
        addLog(1, "PICKED", "Late stop", today("15:00:00"));
        HashMap<String, String> pickupDrop = new HashMap<>();
        pickupDrop.put("pickup_location_text", "Home gate");
        pickupDrop.put("drop_location_text", "Grandma's house");
        // The saved pickup and drop texts go into prefs before the screen opens. They appear in
        // locationPickup and locationDrop, apart from the logged stops.
        Helper.setPickupDrop(prefs, pickupDrop);

        final View view = tab(0, BusTrackFragment.class);
        // The progress bar turning GONE marks the end of loading; only then are the detail fields
        // read.
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view.findViewById(R.id.detailContainer).getVisibility());
        assertEquals("Oak Street stop", text(view, R.id.pickupLocation));
        assertEquals(Helper.getReadableDateTime(today("07:40:00")), text(view, R.id.pickupTime));
        assertEquals("Pine stop", text(view, R.id.dropLocation));
        assertEquals(Helper.getReadableDateTime(today("14:30:00")), text(view, R.id.dropTime));
        assertEquals("Home gate", text(view, R.id.locationPickup));
        assertEquals("Grandma's house", text(view, R.id.locationDrop));
        assertEquals("12 Park Road, Springfield", text(view, R.id.locationSchool));
    }

    @Test
    public void busTrackWithNoEntriesTodayKeepsTheDetailsHidden() throws Exception {
        final View view = tab(0, BusTrackFragment.class);
        waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.detailContainer).getVisibility());
    }

    @Test
    public void pickingADateShowsAtMostFourOfItsLogs() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        // Replacing the server's "logs" member with an empty array leaves only the five logs added
        // below.
        server.data.add("logs", new JsonArray());
        String[] statuses = {"PICKED", "REACHED_SCHOOL", "LEFT_SCHOOL", "DROPPED", "PICKED"};
        for (int i = 0; i < statuses.length; i++) {
            // The time is day + " 1" + i, so log i falls at hour 1i; for example, i = 3 gives
            // 13:00:00 for DROPPED, and the last PICKED is at 14:00.
            addLog(1, statuses[i], "Place " + i, day + " 1" + i + ":00:00");
        }
        final View view = tab(1, CalenderFragment.class);
        String loading = activity.getString(R.string.loading);
        // Before any date is tapped, the first status slot shows the loading text.
        assertEquals(loading, text(view, R.id.status1));

        // the range starts seven days back, so yesterday is the seventh cell
        row((RecyclerView) view.findViewById(R.id.calendarView), 6).performClick();
        // Waiting on the fourth slot means all four are filled. That slot must hold the DROPPED
        // log at 13:00, not the fifth log at 14:00.
        waitFor(() -> !text(view, R.id.status4).equals(loading));
        // Statuses are shown as words such as "Picked", not as the raw "PICKED".
        assertEquals("Picked", text(view, R.id.status1));
        assertEquals("Place 0", text(view, R.id.logLocation1));
        assertEquals("Dropped", text(view, R.id.status4));
        assertEquals(Helper.getReadableDateTime(day + " 13:00:00"), text(view, R.id.logTime4));
    }

    @Test
    public void contactsShowTheDriverBusAndSchoolAndDial() throws Exception {
        View view = tab(2, ContactsFragment.class);
        assertEquals("Peter Brown", text(view, R.id.driver_name));
        assertEquals("BUS-7", text(view, R.id.bus_number));
        assertEquals("DL-4471", text(view, R.id.licence_num));
        assertEquals("+1 555 0100", text(view, R.id.school_num));

        view.findViewById(R.id.dialDriver).performClick();
        // Robolectric launches nothing, so the dial intent is read from the shadow's record of
        // started activities.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550177", dial.getData().toString());
    }

    @Test
    public void theTabsKeepTheirStudentWhenTheScreenIsRebuilt() throws Exception {
        addLog(1, "PICKED", "Oak Street stop", today("07:40:00"));
        // Position 1 is the middle tab, and the checks after recreate() expect all three fragments
        // to be attached.
        tab(1, CalenderFragment.class);
        // recreate() makes a new activity instance, so the field is reassigned; searching the old
        // one's fragment manager would not find the rebuilt tabs.
        activity = controller.recreate().get();
        final View busTrack = shown(BusTrackFragment.class);
        waitFor(() -> busTrack.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Oak Street stop", text(busTrack, R.id.pickupLocation));
        final View calendar = shown(CalenderFragment.class);
        // The rebuilt calendar tab must show the pickup logged today in its first slot without any
        // date being tapped.
        waitFor(() -> text(calendar, R.id.status1).equals("Picked"));
        assertEquals("Peter Brown", text(shown(ContactsFragment.class), R.id.driver_name));
    }
}
