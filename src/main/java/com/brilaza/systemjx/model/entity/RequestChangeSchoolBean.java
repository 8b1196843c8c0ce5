/*
 * Carries the area, origin and target organizations, coach, subject, description and driver types
 * for a school change request.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

@Keep
public class RequestChangeSchoolBean {

    public String souceArea;
    public String originOrgId;
    public String zrType;
    public String areaCode;
    public String orgId;
    public String coach;
    public String subject;
    public String applyDesc;
    public String driverType;
    public String driverBizType;
}
