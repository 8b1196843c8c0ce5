/*
 * Holds a site's coordinates, area, photo, address and remark.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class SchoolLocation {

    public double longitude;
    public double latitude;
    public int acreage;
    public String photoUrl;
    public String address;
    public String remark;
}
