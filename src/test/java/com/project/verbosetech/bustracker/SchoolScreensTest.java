/*
 * Tests the contact and about screens, which show the school from stored settings. The contact
 * form refuses a blank message. A filled one is sent with the main guardian's name and email and
 * then cleared. The text is kept when the server errs or cannot be reached.
 */
package com.project.verbosetech.bustracker;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.project.verbosetech.bustracker.fragment.AboutSchoolFragment;
import com.project.verbosetech.bustracker.fragment.ContactFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class SchoolScreensTest extends AppTest {

    @Test
    public void contactUsShowsTheSchoolAndSendsAMessage() throws Exception {
        ContactFragment contact = open(startMain(), R.id.nav_contact);
        final View view = contact.getView();
        assertEquals("+1 555 0100", text(view, R.id.schoolPhone));
        assertEquals("office@greenvalley.example", text(view, R.id.schoolEmail));
        // The address field shows the school's name and its address on two lines.
        assertEquals("Green Valley School\n12 Park Road, Springfield", text(view, R.id.schoolAddress));

        EditText message = view.findViewById(R.id.message);
        // A message of only spaces counts as empty, so a toast appears and nothing reaches the
        // server.
        message.setText("   ");
        view.findViewById(R.id.submit).performClick();
        assertEquals("This field is required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.supportMessages.size());

        message.setText("The bus was late today");
        view.findViewById(R.id.submit).performClick();
        waitFor(() -> text(view, R.id.message).isEmpty());
        assertEquals("Request submitted", ShadowToast.getTextOfLatestToast());
        // The message goes with the signed-in main guardian's name and email.
        JsonObject sent = server.supportMessages.get(0).getAsJsonObject();
        assertEquals("Maria Lopez", sent.get("name").getAsString());
        assertEquals("maria@example.com", sent.get("email").getAsString());
        assertEquals("The bus was late today", sent.get("message").getAsString());
    }

    @Test
    public void aMessageTheServerDidNotTakeIsKept() throws Exception {
        ContactFragment contact = open(startMain(), R.id.nav_contact);
        final View view = contact.getView();
        EditText message = view.findViewById(R.id.message);
        // the server answers an unknown address with an error, and no server listens on port 1
        for (String address : new String[]{"http://127.0.0.1:" + server.getPort() + "/none/", "http://127.0.0.1:1/"}) {
            // Setting this property sends the app's requests to the given address, and it stays
            // set for the rest of the test.
            System.setProperty("bustracker.server", address);
            message.setText("The bus was late today");
            view.findViewById(R.id.submit).performClick();
            // The spinner going away marks the end of the request, so the toast is read only after
            // that.
            waitFor(() -> view.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
            assertEquals("The request could not be sent", ShadowToast.getTextOfLatestToast());
            // The failed message stays in the field.
            assertEquals("The bus was late today", text(view, R.id.message));
        }
        // Neither address stored anything on the test server.
        assertEquals(0, server.supportMessages.size());
    }

    @Test
    public void aboutSchoolShowsTheStoredSettings() throws Exception {
        AboutSchoolFragment about = open(startMain(), R.id.nav_about);
        assertEquals("Green Valley School", text(about.getView(), R.id.schoolName));
        assertEquals("Green Valley School teaches classes one to ten and runs two buses for its pupils.",
                text(about.getView(), R.id.schoolAbout));
    }
}
