/*
 * Holds a route's driver, with name, license and mobile number filled by Gson from the server
 * fields of the same names; Serializable so that it travels inside a Student.
 */
package com.project.verbosetech.bustracker.model;

import java.io.Serializable;

public class Driver implements Serializable {
    private String name, license, mobile_number;

    public String getName() {
        return name;
    }

    public String getLicense() {
        return license;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
