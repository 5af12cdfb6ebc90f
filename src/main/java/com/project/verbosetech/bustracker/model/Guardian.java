/*
 * Holds a guardian parsed by Gson from the server and stored back as JSON by Helper. The fields
 * keep the server's names because Gson matches by name. Ids are Integer, so an absent id stays
 * null rather than becoming 0. The reminder and notification fields mirror GuardianUpdateRequest,
 * and of these only the two reminders can be changed in place.
 */
package com.project.verbosetech.bustracker.model;

import java.util.ArrayList;

/**
 * A guardian as the server sends it. A main guardian has no parent_guardian_id and carries its
 * sub guardians.
 */
public class Guardian {
    private Integer id, parent_guardian_id;
    private String name, relation, mobile_number, email, image_url;
    private ArrayList<Guardian> sub_guardians;
    /**
     * Primitive fields read 0 and false when they are absent from the JSON.
     */
    private int pickup_reminder, drop_reminder;
    private boolean notification_pickup, notification_drop, notification_reached_school, notification_left_school;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getEmail() {
        return email;
    }

    public String getImage_url() {
        return image_url;
    }

    public Integer getParent_guardian_id() {
        return parent_guardian_id;
    }

    public ArrayList<Guardian> getSub_guardians() {
        return sub_guardians;
    }

    public int getPickup_reminder() {
        return pickup_reminder;
    }

    public void setPickup_reminder(int pickup_reminder) {
        this.pickup_reminder = pickup_reminder;
    }

    public int getDrop_reminder() {
        return drop_reminder;
    }

    public void setDrop_reminder(int drop_reminder) {
        this.drop_reminder = drop_reminder;
    }

    public boolean isNotification_pickup() {
        return notification_pickup;
    }

    public boolean isNotification_drop() {
        return notification_drop;
    }

    public boolean isNotification_reached_school() {
        return notification_reached_school;
    }

    public boolean isNotification_left_school() {
        return notification_left_school;
    }
}
