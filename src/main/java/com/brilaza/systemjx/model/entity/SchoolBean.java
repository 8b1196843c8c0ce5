/*
 * Serializable organization record with its location, contact details, rating, tenant and audit
 * fields. Equality and hash use id alone.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class SchoolBean implements Serializable {

    /**
     * distance is an int here, while startLevel and the coordinates are doubles.
     */
    public int distance;
    public String orgCode;
    public String orgName;
    public String orgType;
    public String orgTypeDesc;
    public double startLevel;
    public double longitude;
    public double latitude;
    public String phone;
    public String address;
    public String id;
    public String areaCode;
    /**
     * logoUrl, tenantId and isDeleted are typed Object, so their runtime type depends on what was
     * stored and must be checked before use.
     */
    public Object logoUrl;
    public String mark;
    public String orgDesc;
    public String cityCode;
    public Object tenantId;
    public String tenantName;
    public int presentType;
    public String presentTypeDesc;
    public Object isDeleted;
    public String creator;
    public String createTime;
    public String editor;
    public String editTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SchoolBean that = (SchoolBean) o;
        // Two schools with the same id are equal even when the other fields differ.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes id only, matching equals.
        return Objects.hash(id);
    }
}
