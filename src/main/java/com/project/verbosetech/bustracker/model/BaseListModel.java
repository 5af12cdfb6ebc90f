package com.project.verbosetech.bustracker.model;

import java.util.ArrayList;

/**
 * A list answer of the server, its items under "data".
 */
public class BaseListModel<T> {
    private ArrayList<T> data;

    public ArrayList<T> getData() {
        return data;
    }
}
