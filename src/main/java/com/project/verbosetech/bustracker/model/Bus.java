/*
 * Holds a bus's number as parsed from the server; Serializable so that it travels inside a
 * Student.
 */
package com.project.verbosetech.bustracker.model;

import java.io.Serializable;

public class Bus implements Serializable {
    private String bus_number;

    public String getBus_number() {
        return bus_number;
    }
}
