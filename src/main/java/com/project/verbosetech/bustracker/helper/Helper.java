/*
 * Stores server objects in SharedPreferenceUtil as Gson JSON strings, one key per kind, with each
 * getter the inverse of its setter. MainActivity writes the guardian and settings after sign-in,
 * and the screens read them back. The list and map getters go through get, which hands back a
 * given empty value when nothing is stored. The class also parses the server's timestamps for
 * display and for a same-day check, and hides the soft keyboard.
 */
package com.project.verbosetech.bustracker.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.Student;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Keeps the server's answers in preferences as JSON, and formats the server's dates.
 */
public class Helper {
    /**
     * A Gson instance is thread-safe and reusable, so this one serves every call.
     */
    private static final Gson GSON = new Gson();

    public static SettingResponse getSettings(SharedPreferenceUtil sharedPreferenceUtil) {
        // With nothing stored this parses null, for which Gson returns null; unlike the list
        // getters, callers must handle a missing settings object.
        return GSON.fromJson(sharedPreferenceUtil.getStringPreference("tpsettings", null), SettingResponse.class);
    }

    public static void setSettings(SharedPreferenceUtil sharedPreferenceUtil, SettingResponse settings) {
        sharedPreferenceUtil.setStringPreference("tpsettings", GSON.toJson(settings));
    }

    public static Guardian getGuardian(SharedPreferenceUtil sharedPreferenceUtil) {
        return GSON.fromJson(sharedPreferenceUtil.getStringPreference("tpguardian", null), Guardian.class);
    }

    public static void setGuardian(SharedPreferenceUtil sharedPreferenceUtil, Guardian guardian) {
        sharedPreferenceUtil.setStringPreference("tpguardian", GSON.toJson(guardian));
    }

    public static ArrayList<Guardian> getGuardians(SharedPreferenceUtil sharedPreferenceUtil) {
        // The anonymous TypeToken subclass keeps the full type ArrayList<Guardian>, which Gson
        // needs to build Guardian items rather than maps.
        return get(sharedPreferenceUtil, "tpguardians", new TypeToken<ArrayList<Guardian>>() {
        }.getType(), new ArrayList<Guardian>());
    }

    public static void setGuardians(SharedPreferenceUtil sharedPreferenceUtil, ArrayList<Guardian> guardians) {
        sharedPreferenceUtil.setStringPreference("tpguardians", GSON.toJson(guardians));
    }

    public static ArrayList<Student> getStudents(SharedPreferenceUtil sharedPreferenceUtil) {
        return get(sharedPreferenceUtil, "tpstudents", new TypeToken<ArrayList<Student>>() {
        }.getType(), new ArrayList<Student>());
    }

    public static void setStudents(SharedPreferenceUtil sharedPreferenceUtil, ArrayList<Student> students) {
        sharedPreferenceUtil.setStringPreference("tpstudents", GSON.toJson(students));
    }

    public static HashMap<String, String> getPickupDrop(SharedPreferenceUtil sharedPreferenceUtil) {
        return get(sharedPreferenceUtil, "tppickup_drop", new TypeToken<HashMap<String, String>>() {
        }.getType(), new HashMap<String, String>());
    }

    public static void setPickupDrop(SharedPreferenceUtil sharedPreferenceUtil, HashMap<String, String> pickupDrop) {
        sharedPreferenceUtil.setStringPreference("tppickup_drop", GSON.toJson(pickupDrop));
    }

    /**
     * Returns the caller's empty object when the key is absent, so callers can iterate over the
     * result without a null check.
     */
    private static <T> T get(SharedPreferenceUtil sharedPreferenceUtil, String key, Type type, T empty) {
        String json = sharedPreferenceUtil.getStringPreference(key, null);
        return json == null ? empty : GSON.<T>fromJson(json, type);
    }

    /**
     * Turns the server's "yyyy-MM-dd HH:mm:ss" into e.g. "17 Dec 2026, 07:45 AM"; text that does
     * not parse is returned as it is.
     */
    public static String getReadableDateTime(String created_at) {
        Date date = parse(created_at);
        // Locale.ENGLISH keeps month names and AM/PM in English whatever the device language.
        return date == null ? created_at : new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(date);
    }

    public static boolean isToday(String created_at) {
        Date date = parse(created_at);
        // Compares calendar days as yyyy-MM-dd strings in the device's time zone: a time of
        // 00:01:00 today counts, while 23:59:00 on the day before does not, though they are two
        // minutes apart.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Null or unparseable text is never today.
        return date != null && day.format(date).equals(day.format(new Date()));
    }

    private static Date parse(String created_at) {
        try {
            // SimpleDateFormat is not thread-safe, so each call builds its own. The text is read
            // in the device's time zone, and since parsing starts at the beginning and may stop
            // early, extra text after the seconds still parses.
            return created_at == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(created_at);
        } catch (ParseException e) {
            // Callers treat null as text that did not parse.
            return null;
        }
    }

    public static void closeKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard even when it was opened explicitly; the view only supplies its
        // window's token.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
