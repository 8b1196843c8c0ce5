package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * One entry of a select list (id types, vehicle types, feedback categories) or a status reply
 * (progress status, can-test), where id is the code and text the label.
 */
@Keep
public class Item {

    public String id;
    public String text;

    /**
     * Returns text, so ArrayAdapter and spinners show the label.
     */
    @Override
    public String toString() {
        return text;
    }
}
