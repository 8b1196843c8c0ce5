/*
 * Holds a class offering's price, driver type, remark and business name.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class SchoolClass {

    public String price;
    public String driverType;
    public String remark;
    public String businessName;
}
