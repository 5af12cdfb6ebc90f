/*
 * Parsed by Gson from the settings answer and written back out as JSON for storage, so the field
 * names serve both as the server's names and as the stored ones. A field missing from the answer
 * stays null.
 */
package com.project.verbosetech.bustracker.model;

/**
 * The school's settings, fetched at the start and stored by Helper.setSettings.
 */
public class SettingResponse {
    private String school_name, address, mobile_number, email, about, image_url;

    public String getSchool_name() {
        return school_name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getEmail() {
        return email;
    }

    public String getAbout() {
        return about;
    }

    public String getImage_url() {
        return image_url;
    }
}
