/*
 * Serializable school profile with its contact details, rating, coordinates and resource list.
 */
package com.brilaza.systemjx.model.entity;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class SchoolInfo implements Serializable {

    public String id;
    public String logoUrl;
    public String orgName;
    public String address;
    public String shortName;
    public String introduction;
    public double startLevel;
    public String linkPhone;
    public String mark;

    public double longitude;
    public double latitude;
    /**
     * ResourcesDTO is Serializable, so the list serializes with the profile.
     */
    public List<ResourcesDTO> resources;

    @Keep
    public static class ResourcesDTO implements Serializable {

        /**
         * resourceType is a String in this nested type.
         */
        public String resourceType;
        public String resourceUrl;
    }
}
