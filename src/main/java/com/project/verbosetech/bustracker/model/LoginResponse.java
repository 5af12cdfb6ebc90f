package com.project.verbosetech.bustracker.model;

/**
 * The server's answer to a sign-in: the key every later call sends, and the signed-in guardian.
 */
public class LoginResponse {
    private String token;
    private Guardian guardian;

    public String getToken() {
        return token;
    }

    public Guardian getGuardian() {
        return guardian;
    }
}
