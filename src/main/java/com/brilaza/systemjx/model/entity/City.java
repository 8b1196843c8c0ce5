/*
 * Describes an area by its code, name, plate number, administrative code and level. Its display
 * text is the area name.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class City {

    public String areaCode;
    public String areaName;
    public String plateNumber;
    public String administrativeCode;
    public int areaLevel;
    public String areaLevelStr;

    @Override
    public String toString() {
        // Lets adapters or pickers that render items through toString show areaName.
        return areaName;
    }
}
