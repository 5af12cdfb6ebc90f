package com.project.verbosetech.bustracker.model;

/**
 * The server's answer to a support message; nothing of it is read.
 */
public class SupportResponse {
}
