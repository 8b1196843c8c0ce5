package com.edu.common.model.entity;

import androidx.annotation.Keep;

/**
 * Reverse-geocode reply: result.location is the point, result.addressComponent its address and
 * result.formatted_address the full address line.
 */
@Keep
public class ResultMapLocationInfoBean {

    public Result result;

    @Keep
    public static class Result {
        public String formatted_address;
        public Location location;
        public AddressComponent addressComponent;
    }

    @Keep
    public static class Location {
        public double lat;
        public double lon;
    }

    @Keep
    public static class AddressComponent {
        public String address;
        public String county_code;
    }
}
