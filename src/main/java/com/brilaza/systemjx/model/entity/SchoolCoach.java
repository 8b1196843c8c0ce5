/*
 * Holds a coach's name, photo, driver type, phone, organization, id and age.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class SchoolCoach {

    public String coachName;
    public String createTime;
    public String headUrl;
    public String driverType;
    public String linkPhone;
    public int orgId;
    public String id;
    public int coachAge;
}
