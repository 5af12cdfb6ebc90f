/*
 * Body of the guardian update call. Gson writes each field under its own name, so renaming a field
 * changes the JSON the server receives. It carries the fcm_registration_id together with the two
 * reminders and the four notification switches.
 */
package com.project.verbosetech.bustracker.model;

public class GuardianUpdateRequest {
    private String fcm_registration_id;
    private int pickup_reminder, drop_reminder;
    private boolean notification_pickup, notification_drop, notification_reached_school, notification_left_school;

    public GuardianUpdateRequest(String fcmToken, int pickup_reminder, int drop_reminder,
            boolean notification_pickup, boolean notification_drop,
            boolean notification_reached_school, boolean notification_left_school) {
        // The parameter fcmToken is sent under the name fcm_registration_id.
        this.fcm_registration_id = fcmToken;
        this.pickup_reminder = pickup_reminder;
        this.drop_reminder = drop_reminder;
        this.notification_pickup = notification_pickup;
        this.notification_drop = notification_drop;
        this.notification_reached_school = notification_reached_school;
        this.notification_left_school = notification_left_school;
    }
}
