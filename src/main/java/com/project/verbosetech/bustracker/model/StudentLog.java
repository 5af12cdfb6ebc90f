package com.project.verbosetech.bustracker.model;

/**
 * One bus event of a student: its status ("PICKED", "DROPPED", ...), place and time.
 */
public class StudentLog {
    private String bus_status, location_text, created_at;

    public String getBus_status() {
        return bus_status;
    }

    public String getLocation_text() {
        return location_text;
    }

    public String getCreated_at() {
        return created_at;
    }
}
