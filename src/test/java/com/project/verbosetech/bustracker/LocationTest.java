/*
 * Drives the pickup and drop screen of MainActivity with a shadowed Geocoder, autocomplete results
 * and simulated GPS fixes. A test picks the pickup point, answers whether drop equals pickup, and
 * presses next to save. The six saved values land in preferences and, once the server answers, on
 * the students in server.data. With two students a chooser dialog decides which one is updated.
 * The helpers idle the main looper after each action so toasts and visibility changes can be
 * asserted at once.
 */
package com.project.verbosetech.bustracker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.JsonObject;
import com.project.verbosetech.bustracker.activity.MainActivity;
import com.project.verbosetech.bustracker.fragment.LocationFragment;
import com.project.verbosetech.bustracker.helper.Helper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = GeocoderShadow.class)
public class LocationTest extends AppTest {
    private MainActivity activity;
    private View view;

    private void openLocation() throws Exception {
        activity = startMain();
        // Waits until the stored students match the server's count before the screen opens.
        waitFor(() -> Helper.getStudents(prefs).size() == server.data.getAsJsonArray("students").size());
        LocationFragment location = open(activity, R.id.nav_location);
        view = location.getView();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        // Runs pending main-looper work so the click's toasts and view changes show up before the
        // next assertion.
        idle();
    }

    /** Answers the autocomplete screen's Intent with a place. */
    private void pickPlace(String address, double latitude, double longitude) {
        click(R.id.searchText);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Autocomplete.ACTION, request.intent.getAction());
        // The result is fed straight back to the activity, as the autocomplete screen would return
        // it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ADDRESS, address)
                .putExtra(Autocomplete.EXTRA_LATITUDE, latitude)
                .putExtra(Autocomplete.EXTRA_LONGITUDE, longitude));
    }

    /** Asks for the current position, granting the permission with location services on. */
    private void askForTheCurrentPosition() {
        click(R.id.searchCurrent);
        // The activity's own request code is reused so its permission callback accepts the answer.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted and gps is marked as allowed before the callback runs, so the
        // app finds location on when it asks.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void reportPosition(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix goes to listeners registered on the shadowed LocationManager.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    private JsonObject student(int index) {
        return server.data.getAsJsonArray("students").get(index).getAsJsonObject();
    }

    @Test
    public void aPlaceAndSameAsPickupAreSavedForTheOnlyStudent() throws Exception {
        server.data.getAsJsonArray("students").remove(1);
        openLocation();
        click(R.id.drop);
        // Asking for the drop before any pickup is refused with a toast.
        assertEquals("Select a pickup point", ShadowToast.getTextOfLatestToast());

        pickPlace("Oak Street 1", 40.5, -3.5);
        click(R.id.next);
        assertEquals(View.VISIBLE, view.findViewById(R.id.sameConfirmContainer).getVisibility());
        // A second next without answering the same-place question is refused too.
        click(R.id.next);
        assertEquals("Select a drop point", ShadowToast.getTextOfLatestToast());

        click(R.id.yes);
        assertEquals(View.GONE, view.findViewById(R.id.sameConfirmContainer).getVisibility());
        click(R.id.next);
        HashMap<String, String> saved = Helper.getPickupDrop(prefs);
        // The six values are text, latitude and longitude for both pickup and drop, with yes
        // copying pickup to drop. Numbers are stored as text, so 40.5 becomes "40.5".
        assertEquals(6, saved.size());
        assertEquals("Oak Street 1", saved.get("drop_location_text"));
        assertEquals("40.5", saved.get("drop_location_lat"));
        assertEquals("-3.5", saved.get("pickup_location_long"));
        // The Updated toast marks the server's answer, after which the student on the server
        // carries the same values.
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Oak Street 1", student(0).get("pickup_location_text").getAsString());
        assertEquals("40.5", student(0).get("drop_location_lat").getAsString());
    }

    @Test
    public void theCurrentPositionSetsPickupAndTheChosenStudentIsUpdated() throws Exception {
        openLocation();
        askForTheCurrentPosition();
        reportPosition(41.25, 2.75);

        click(R.id.next);
        // No keeps drop separate, so a second place is picked for it.
        click(R.id.no);
        pickPlace("School gate", 41.5, 2.5);
        click(R.id.next);
        assertEquals("Elm Avenue 5 ", Helper.getPickupDrop(prefs).get("pickup_location_text"));
        assertEquals("41.25", Helper.getPickupDrop(prefs).get("pickup_location_lat"));

        // With two students a chooser dialog lists them. Choosing one closes it and updates only
        // that student, leaving student 0 without a pickup.
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView students = chooser.findViewById(R.id.studentsRecycler);
        assertEquals("Luis Lopez", text(row(students, 1), R.id.student_name));
        row(students, 1).performClick();
        assertFalse(chooser.isShowing());
        waitFor(() -> student(1).has("drop_location_text"));
        assertEquals("School gate", student(1).get("drop_location_text").getAsString());
        assertEquals("Elm Avenue 5 ", student(1).get("pickup_location_text").getAsString());
        assertFalse(student(0).has("pickup_location_text"));
    }

    @Test
    public void leavingBeforeTheFixAndTheServersAnswerArriveIsSafe() throws Exception {
        server.data.getAsJsonArray("students").remove(1);
        openLocation();
        pickPlace("Oak Street 1", 40.5, -3.5);
        click(R.id.next);
        click(R.id.yes);
        askForTheCurrentPosition();
        // the server takes the save only once another screen has replaced this one
        synchronized (server) {
            view.findViewById(R.id.next).performClick();
            open(activity, R.id.nav_home);
        }
        // The fix arrives only after the screen was left and the save was sent with 40.5.
        reportPosition(41.25, 2.75);
        waitFor(() -> student(0).has("pickup_location_text"));
        // The extra wait lets any late work run, and the server must still hold the picked
        // latitude rather than the later fix.
        waitAWhile();
        assertEquals("40.5", student(0).get("pickup_location_lat").getAsString());
    }
}
