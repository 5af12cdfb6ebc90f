/*
 * Tests the profile's guardian list against the test server. The main guardian sees itself first
 * with its sub-guardians below, and one broadcast enables adding. A sub-guardian sees only itself
 * and gets no broadcast. Deleting a sub-guardian drops its row at once, removes it on the server
 * and sets a preference flag that the profile's next start consumes.
 */
package com.project.verbosetech.bustracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.project.verbosetech.bustracker.activity.MainActivity;
import com.project.verbosetech.bustracker.fragment.ProfileFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ProfileTest extends AppTest {

    /**
     * Collects the action of each tpENABLE_ADD broadcast on the activity's local broadcast
     * manager. It is registered before the profile opens, so a broadcast sent while the profile
     * loads is counted.
     */
    private static List<String> enableAddBroadcasts(MainActivity activity) {
        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("tpENABLE_ADD"));
        return broadcasts;
    }

    @Test
    public void listsTheMainGuardianThenItsSubGuardiansAndEnablesAdding() throws Exception {
        MainActivity activity = startMain();
        List<String> broadcasts = enableAddBroadcasts(activity);

        ProfileFragment profile = open(activity, R.id.nav_profile);
        final RecyclerView list = profile.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Maria Lopez", text(row(list, 0), R.id.guardianName));
        // The main guardian's own row has no delete button, while the sub-guardian's row has one.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
        assertEquals("Jorge Lopez", text(row(list, 1), R.id.guardianName));
        assertEquals("Uncle", text(row(list, 1), R.id.guardianRelation));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.delete).getVisibility());
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void aSubGuardianSeesItselfAloneAndAddingStaysOff() throws Exception {
        // With this number the signed-in guardian is the sub-guardian, as the single Jorge Lopez
        // row shows.
        MainActivity activity = startMain("5550102");
        List<String> broadcasts = enableAddBroadcasts(activity);

        ProfileFragment profile = open(activity, R.id.nav_profile);
        final RecyclerView list = profile.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "Jorge Lopez".equals(text(row(list, 0), R.id.guardianName)));
        // Idling lets any pending broadcast arrive before zero is asserted.
        idle();
        assertEquals(0, broadcasts.size());
    }

    @Test
    public void deletingASubGuardianRemovesItsRowAndItOnTheServer() throws Exception {
        MainActivity activity = startMain();
        ProfileFragment profile = open(activity, R.id.nav_profile);
        final RecyclerView list = profile.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        row(list, 1).findViewById(R.id.delete).performClick();
        // The row goes before the server answers; the flag set afterwards marks the deletion as
        // done.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> prefs.getBooleanPreference("tprefresh_guardian", false));
        assertEquals(1, server.data.getAsJsonArray("guardians").size());

        // the flag makes the profile's next start reload the list once
        open(activity, R.id.nav_home);
        open(activity, R.id.nav_profile);
        // The flag is read with true as default, so false means it was stored as false on the
        // reload, not merely absent.
        assertFalse(prefs.getBooleanPreference("tprefresh_guardian", true));
    }
}
