/*
 * Holds a student's route, its bus and driver, as parsed from the server; Serializable so that it
 * travels with the Student in an Intent.
 */
package com.project.verbosetech.bustracker.model;

import java.io.Serializable;

public class Route implements Serializable {
    private Bus bus;
    private Driver driver;

    public Bus getBus() {
        return bus;
    }

    public Driver getDriver() {
        return driver;
    }
}
