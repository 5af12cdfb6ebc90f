/*
 * Drives MainActivity under Robolectric through its sign-in form and then through the screens
 * reachable once signed in. The first test presses sign-in three times: with the field empty, with
 * a number that must be refused, and with a number that succeeds, after which the stored key, the
 * guardian, the school and the first of two student rows are checked. The second test opens each
 * drawer entry in turn, checks the type of fragment it shows, then opens notifications from the
 * options menu. Helpers such as waitFor, current, open, text, row and prefs are inherited from
 * AppTest.
 */
package com.project.verbosetech.bustracker;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.project.verbosetech.bustracker.activity.MainActivity;
import com.project.verbosetech.bustracker.fragment.AboutSchoolFragment;
import com.project.verbosetech.bustracker.fragment.ContactFragment;
import com.project.verbosetech.bustracker.fragment.HomeFragment;
import com.project.verbosetech.bustracker.fragment.LocationFragment;
import com.project.verbosetech.bustracker.fragment.NotificationsFragment;
import com.project.verbosetech.bustracker.fragment.ProfileFragment;
import com.project.verbosetech.bustracker.fragment.SettingsFragment;
import com.project.verbosetech.bustracker.helper.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void signsInThenShowsTheGuardiansStudents() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText mobileNumber = activity.findViewById(R.id.mobileNumber);
        Button signIn = activity.findViewById(R.id.signIn);

        signIn.performClick();
        // With the number field still empty, the click must not sign in; the latest toast must
        // carry the required-field message.
        assertEquals(activity.getString(R.string.validation_required_message), ShadowToast.getTextOfLatestToast());

        mobileNumber.setText("5550999");
        signIn.performClick();
        // The refusal is awaited rather than asserted at once, so the check passes as soon as the
        // refused message becomes the latest toast.
        waitFor(() -> activity.getString(R.string.sign_in_refused).equals(ShadowToast.getTextOfLatestToast()));
        // The refused number must leave no value stored under "tpapi key".
        assertNull(prefs.getStringPreference("tpapi key", null));

        mobileNumber.setText("5550101");
        signIn.performClick();
        // Success is recognised by a current fragment appearing, not by a toast.
        waitFor(() -> current(activity) != null);
        assertTrue(prefs.getStringPreference("tpapi key", null) != null);
        // The successful sign-in also leaves the guardian and the school settings in prefs, and
        // these are read back through Helper.
        assertEquals("Maria Lopez", Helper.getGuardian(prefs).getName());
        assertEquals("Green Valley School", Helper.getSettings(prefs).getSchool_name());
        final RecyclerView list = current(activity).getView().findViewById(R.id.recyclerView);
        // The student list fills after the fragment is shown, so the test waits until the adapter
        // holds exactly two rows before reading row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ana Lopez", text(row(list, 0), R.id.student_name));
    }

    @Test
    public void theDrawerAndTheBarReachEveryScreen() throws Exception {
        MainActivity activity = startMain();
        assertTrue(current(activity) instanceof HomeFragment);
        // Each drawer item is opened from the screen the previous step left. The sequence ends at
        // nav_home to check the way back to the start.
        assertTrue(open(activity, R.id.nav_profile) instanceof ProfileFragment);
        assertTrue(open(activity, R.id.nav_location) instanceof LocationFragment);
        assertTrue(open(activity, R.id.nav_settings) instanceof SettingsFragment);
        assertTrue(open(activity, R.id.nav_contact) instanceof ContactFragment);
        assertTrue(open(activity, R.id.nav_about) instanceof AboutSchoolFragment);
        assertTrue(open(activity, R.id.nav_home) instanceof HomeFragment);

        // Notifications come from the options menu, not the drawer. The fragment is looked up by
        // its "notifications" tag once idle() has run.
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("notifications") instanceof NotificationsFragment);
    }
}
