/*
 * Holds a sign-in location with its organization, address, coordinates, photo and sign range.
 * Equality and hash use id alone.
 */
package com.brilaza.systemjx.model.entity;

import java.util.Objects;

/**
 * 地图签到
 */

public class MapSignInBean {

    /**
     * distance, signDistance and signRadius are strings, so numeric comparison needs parsing
     * first.
     */
    public String distance;
    public String orgId;
    public String orgName;
    public String areaCode;
    public String areaName;
    public String cityCode;
    public String address;
    public String id;
    public String locationType;
    public String locationTypeDesc;
    public String useStatus;
    /**
     * Only latitude and longitude are numeric, as doubles.
     */
    public double latitude;
    public double longitude;
    public String acreage;
    public String photoUrl;
    public String remark;
    public String signDistance;
    public String signRadius;

    /**
     * 编辑执行时间
     * */
    public String editTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapSignInBean mapSignInBean = (MapSignInBean) o;
        // Two locations with the same id are equal even when their coordinates differ.
        return Objects.equals(id, mapSignInBean.id);
    }

    @Override
    public int hashCode() {
        // Hashes id only, matching equals.
        return Objects.hash(id);
    }
}
