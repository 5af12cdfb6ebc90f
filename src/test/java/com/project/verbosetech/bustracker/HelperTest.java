/*
 * Robolectric tests of Helper's date parsing and of its preference readers when nothing has been
 * stored.
 */
package com.project.verbosetech.bustracker;

import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void datesReadAsTheServerWritesThem() {
        // The server's 24-hour form becomes day, short month, year and 12-hour time, so 14:07:00
        // reads as 02:07 PM.
        assertEquals("05 Mar 2026, 02:07 PM", Helper.getReadableDateTime("2026-03-05 14:07:00"));
        // Text that does not parse is returned unchanged.
        assertEquals("soon", Helper.getReadableDateTime("soon"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Both dates are written in the server's pattern, so only the calendar day tells them
        // apart.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertTrue(Helper.isToday(format.format(Calendar.getInstance().getTime())));
        assertFalse(Helper.isToday(format.format(yesterday.getTime())));
        // Unparsable text and null both count as not today rather than throwing.
        assertFalse(Helper.isToday("today"));
        assertFalse(Helper.isToday(null));
    }

    @Test
    public void nothingStoredReadsAsNullOrEmpty() {
        // A new preferences wrapper on the test application holds nothing: single objects read as
        // null, and lists and maps read as empty.
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        assertNull(Helper.getSettings(prefs));
        assertNull(Helper.getGuardian(prefs));
        assertTrue(Helper.getStudents(prefs).isEmpty());
        assertTrue(Helper.getGuardians(prefs).isEmpty());
        assertTrue(Helper.getPickupDrop(prefs).isEmpty());
    }
}
