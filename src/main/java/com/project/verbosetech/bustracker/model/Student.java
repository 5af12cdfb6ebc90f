package com.project.verbosetech.bustracker.model;

import com.project.verbosetech.bustracker.R;

import java.io.Serializable;

/**
 * A student with its school and route. Serializable so that it travels in an Intent.
 */
public class Student implements Serializable {
    private Integer id;
    private String name, image_url, classs, current_location, bus_service_status;
    private School school;
    private Route route;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getClasss() {
        return classs;
    }

    public School getSchool() {
        return school;
    }

    public Route getRoute() {
        return route;
    }

    public String getCurrent_location() {
        return current_location;
    }

    /**
     * The icon for current_location: home, school, or the bus for any other place.
     */
    public int getCurrent_locationIconDrawable() {
        if ("HOME".equals(current_location)) {
            return R.drawable.ic_home;
        } else if ("SCHOOL".equals(current_location)) {
            return R.drawable.ic_school;
        }
        return R.drawable.ic_bus;
    }

    public String getBus_service_status() {
        return bus_service_status;
    }
}
