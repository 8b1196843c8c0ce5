/*
 * Holds an option's id, code and display text.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class Item {

    public String id;
    public String code;
    public String text;

    @Override
    public String toString() {
        return text;
    }
}
