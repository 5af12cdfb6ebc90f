/*
 * Tests the notification settings screen against the main guardian on the test server. The four
 * checkboxes start from the stored guardian. Select all checks them all, a second press clears
 * them, and done sends the flags together with both reminder distances. The reminder dialogs step
 * a distance in kilometres with a floor of three; set stores and sends it, and skip drops it.
 */
package com.project.verbosetech.bustracker;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.project.verbosetech.bustracker.fragment.SettingsFragment;
import com.project.verbosetech.bustracker.helper.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
    /**
     * The four notification checkboxes that select all toggles.
     */
    private static final int[] BOXES = {R.id.pickupbox, R.id.dropbox, R.id.reachedbox, R.id.leftbox};

    /**
     * The signed-in main guardian is the first entry of the server's guardians.
     */
    private JsonObject mainGuardian() {
        return server.data.getAsJsonArray("guardians").get(0).getAsJsonObject();
    }

    private View settings() throws Exception {
        SettingsFragment settings = open(startMain(), R.id.nav_settings);
        return settings.getView();
    }

    @Test
    public void togglesAndSelectAllAreSentWithBothReminders() throws Exception {
        View view = settings();
        assertTrue(((CheckBox) view.findViewById(R.id.pickupbox)).isChecked());
        assertFalse(((CheckBox) view.findViewById(R.id.reachedbox)).isChecked());
        assertEquals("Select all", text(view, R.id.select_all));
        assertEquals("Pickup reminder: 5 km before", text(view, R.id.pickupReminderText));

        view.findViewById(R.id.select_all).performClick();
        for (int box : BOXES) {
            assertTrue(((CheckBox) view.findViewById(box)).isChecked());
        }
        assertEquals("Unselect all", text(view, R.id.select_all));
        view.findViewById(R.id.select_all).performClick();
        for (int box : BOXES) {
            assertFalse(((CheckBox) view.findViewById(box)).isChecked());
        }
        ((CheckBox) view.findViewById(R.id.dropbox)).setChecked(true);

        view.findViewById(R.id.done).performClick();
        // The save is known to have arrived once the guardian holds an fcm_registration_id.
        waitFor(() -> mainGuardian().has("fcm_registration_id"));
        assertFalse(mainGuardian().get("notification_pickup").getAsBoolean());
        assertTrue(mainGuardian().get("notification_drop").getAsBoolean());
        // Both distances are sent though untouched, pickup 5 and drop 4 as stored.
        assertEquals(5, mainGuardian().get("pickup_reminder").getAsInt());
        assertEquals(4, mainGuardian().get("drop_reminder").getAsInt());
    }

    @Test
    public void reminderDialogsStepTheDistanceNeverBelowThree() throws Exception {
        View view = settings();
        view.findViewById(R.id.pickup_change).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5 km", text(dialog.getWindow().getDecorView(), R.id.distance));
        // Three steps down from 5 would give 2, but the floor stops at 3; one step up then gives
        // 4.
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.sub).performClick();
        }
        assertEquals("3 km", text(dialog.getWindow().getDecorView(), R.id.distance));
        dialog.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.set).performClick();
        assertFalse(dialog.isShowing());
        // Set updates the stored guardian and the label at once and sends 4 to the server.
        assertEquals(4, Helper.getGuardian(prefs).getPickup_reminder());
        assertEquals("Pickup reminder: 4 km before", text(view, R.id.pickupReminderText));
        waitFor(() -> mainGuardian().get("pickup_reminder").getAsInt() == 4);

        view.findViewById(R.id.drop_change).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set drop reminder", text(dialog.getWindow().getDecorView(), R.id.title));
        // The drop dialog starts at the stored 4; add shows 5, and skip closes it without keeping
        // that.
        assertEquals("4 km", text(dialog.getWindow().getDecorView(), R.id.distance));
        dialog.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.skip).performClick();
        assertFalse(dialog.isShowing());

        // a skipped change is not sent with the next save
        ((CheckBox) view.findViewById(R.id.reachedbox)).setChecked(true);
        view.findViewById(R.id.done).performClick();
        waitFor(() -> mainGuardian().get("notification_reached_school").getAsBoolean());
        // The 4 here is the value from before the skipped step up to 5.
        assertEquals(4, mainGuardian().get("drop_reminder").getAsInt());
        assertEquals("Drop reminder: 4 km before", text(view, R.id.dropReminderText));
    }
}
