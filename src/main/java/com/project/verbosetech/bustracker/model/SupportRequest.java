/*
 * Body of the support call: the sender's name, email and message, sent as JSON fields of those
 * names.
 */
package com.project.verbosetech.bustracker.model;

public class SupportRequest {
    private String name, email, message;

    public SupportRequest(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }
}
