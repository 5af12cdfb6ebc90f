/*
 * Holds a student's school, with name, address and phone under the server's field names, which
 * Gson fills by name; Serializable so that it travels inside a Student.
 */
package com.project.verbosetech.bustracker.model;

import java.io.Serializable;

public class School implements Serializable {
    private String school_name, address, mobile_number;

    public String getSchool_name() {
        return school_name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
